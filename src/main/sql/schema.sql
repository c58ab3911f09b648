-- The tables the service reads, for PostgreSQL: the terminology's kinds, concepts and role types,
-- from which ConceptResolutionImpl.CreateResolutionStore builds the concept resolution, and the
-- serialized classifiers that ClassifierLoaderDatabase loads by namespace.
DROP TABLE IF EXISTS dl_concept, dl_kind, dl_role_def, DTS_CLASSIFIER_GRAPH;

CREATE TABLE dl_kind (
  gid  INTEGER PRIMARY KEY,
  id   INTEGER,
  code VARCHAR(64),
  name VARCHAR(256)
);

CREATE TABLE dl_concept (
  gid      INTEGER PRIMARY KEY,
  id       INTEGER,
  code     VARCHAR(64),
  name     VARCHAR(256),
  kind_gid INTEGER REFERENCES dl_kind (gid)
);

CREATE TABLE dl_role_def (
  gid  INTEGER PRIMARY KEY,
  id   INTEGER,
  code VARCHAR(64),
  name VARCHAR(256)
);

-- SERIALIZED_CLASSIFIER holds a gzip-compressed, serialized SerializedModularClassifier.
CREATE TABLE DTS_CLASSIFIER_GRAPH (
  NAMESPACE_ID          VARCHAR(64),
  SERIALIZED_CLASSIFIER BYTEA
);
