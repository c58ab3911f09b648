-- Stand-in data: a small sample terminology, the tables of the tooling that produces classifier
-- files. Its definitions are in definitions.txt beside this file.
INSERT INTO dl_kind (gid, id, code, name) VALUES
  (1, 101, 'K1', 'Finding'),
  (2, 102, 'K2', 'Anatomy');

INSERT INTO dl_concept (gid, id, code, name, kind_gid) VALUES
  (0, 1000, 'C0', 'Root', 1),
  (1, 1001, 'C1', 'ClinicalFinding', 1),
  (2, 1002, 'C2', 'BodyStructure', 2),
  (3, 1003, 'C3', 'Bone', 2),
  (9, 1009, 'C9', 'FemurShaftFracture', 1),
  (4, 1004, 'C4', 'Femur', 2),
  (5, 1005, 'C5', 'FemurShaft', 2),
  (6, 1006, 'C6', 'Fracture', 1),
  (7, 1007, 'C7', 'BoneFracture', 1),
  (8, 1008, 'C8', 'FemurFracture', 1);

INSERT INTO dl_role_def (gid, id, code, name) VALUES
  (1, 201, 'R1', 'findingSite'),
  (3, 203, 'R3', 'directSite'),
  (2, 202, 'R2', 'partOf');
