/*
 * Resolves identifiers to gids through in-memory HashMaps for concepts, kinds and roles, with one
 * forward map per identifier type and one reverse map keyed by gid. CreateResolutionStore fills
 * every map from the dl_concept, dl_kind and dl_role_def tables, records the next free concept and
 * role gids, and serializes the result to disk. Each lookup picks a forward map or an array slot
 * by the ref-by value, while domain, range and role-modifier queries go through the transient
 * schema, which must be supplied with setSchema. Extension concepts and roles are added to the
 * maps afterwards under namespaced keys.
 */
package com.eltelor.modularclassifier;

import com.eltelor.classifier.OntylogSchema;
import com.eltelor.common.sql.SQL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

public class ConceptResolutionImpl
    extends ConceptResolution implements Serializable {

  /**
   * Deserialization does not run this constructor, so an instance read back from the conceptres
   * file has no ref-by value until setRefBy is called.
   */
  public ConceptResolutionImpl() {
    fRefBy = NAME;
  }

  /**
   * Not serialized; getDomainForRole, getRangeForRole and both role-mod methods read it, so
   * setSchema must be called before them.
   */
  transient OntylogSchema fSchema;
  public void setSchema(OntylogSchema schema) {
    fSchema = schema;
  }

  // gid -> {name, id, code, kind gid}
  HashMap fConceptGidToNameKindMap;

  /**
   * Keys are "namespace:value" strings built by prependNamespace, and values are gids as decimal
   * strings.
   */
  HashMap fConceptNameToGidMap, fConceptIDToGidMap, fConceptCodeToGidMap;
  /**
   * Kind keys carry no namespace prefix, unlike the concept and role keys, so getGidForKind takes
   * a bare kind identifier.
   */
  HashMap fKindNameToGidMap, fKindIDToGidMap, fKindCodeToGidMap;

  // gid -> {name, code, id}
  HashMap fKindGidToNameCodeIdMap;
  HashMap fRoleNameToGidMap, fRoleIDToGidMap, fRoleCodeToGidMap;
  // gid -> {name, code, id}
  HashMap fRoleGidToNameCodeIdMap;
  /**
   * Each is one past the largest gid read from its table, or 0 when that table is empty.
   */
  int fStartingConceptGID, fStartingRoleGID;
  public int getStartingRoleGID() {
    return fStartingRoleGID;
  }

  public String getKindForGid(String kind_gid) throws Exception {
    // Kind and role arrays are ordered {name, code, id}, so slot 1 is CODE here, while concept
    // arrays put the id in slot 1.
    String[] kind_info = (String[])fKindGidToNameCodeIdMap.get(kind_gid);
    String kind = null;
    if (fRefBy.equalsIgnoreCase( NAME))
      kind = kind_info[0];
    else if (fRefBy.equalsIgnoreCase( CODE))
      kind = kind_info[1];
    else if (fRefBy.equalsIgnoreCase( ID))
      kind = kind_info[2];
    return kind;
  }

  public String getDomainForRole(String identifier) throws Exception {
    String role_gid = null;
    if (fRefBy.equalsIgnoreCase( NAME))
      role_gid = (String) fRoleNameToGidMap.get(identifier);
    else if (fRefBy.equalsIgnoreCase( CODE))
      role_gid = (String) fRoleCodeToGidMap.get(identifier);
    else if (fRefBy.equalsIgnoreCase( ID))
      role_gid = (String) fRoleIDToGidMap.get(identifier);
    // The path runs from the role gid to the schema's domain kind gid and back to a kind
    // identifier under the same ref-by; an identifier that is not found leaves role_gid null, so
    // Integer.parseInt throws NumberFormatException rather than the "No role found" message.
    return getKindForGid(Integer.toString(fSchema.getRoleDomain(Integer.parseInt(role_gid))));
  }

  public String getRangeForRole(String identifier) throws Exception {
    String role_gid = null;
    if (fRefBy.equalsIgnoreCase( NAME))
      role_gid = (String) fRoleNameToGidMap.get(identifier);
    else if (fRefBy.equalsIgnoreCase( CODE))
      role_gid = (String) fRoleCodeToGidMap.get(identifier);
    else if (fRefBy.equalsIgnoreCase( ID))
      role_gid = (String) fRoleIDToGidMap.get(identifier);
    // Follows the same path as getDomainForRole, but reads the schema's range.
    return getKindForGid(Integer.toString(fSchema.getRoleRange(Integer.parseInt(role_gid))));
  }

  public String getGidForKind(String identifier) throws Exception{
    // The "0" default is returned when the ref-by value matches none of NAME, ID or CODE; a failed
    // map lookup sets null instead and reaches the exception below.
    String kind_gid = "0";
    if (fRefBy.equalsIgnoreCase( NAME))
      kind_gid = (String) fKindNameToGidMap.get(identifier);
    else if (fRefBy.equalsIgnoreCase( ID))
      kind_gid = (String)fKindIDToGidMap.get(identifier);
    else if (fRefBy.equalsIgnoreCase( CODE))
      kind_gid = (String) fKindCodeToGidMap.get(identifier);

    if (kind_gid == null)
      throw new Exception("No kind found with identifier: " + identifier);

    return kind_gid;
  }

  public String getKindForConceptGid(String gid) throws Exception{
    String[] con_kind = (String[]) fConceptGidToNameKindMap.get(gid);
    if (con_kind == null)
     throw new Exception("No concept found with id: "+ gid);
    // Slot 3 holds the kind gid, which is turned back into a kind identifier under the current
    // ref-by.
    String kind_gid = con_kind[3];
    return getKindForGid(kind_gid);
  }

  public String getRoleForGid(String gid) throws Exception{
    String[] role_info = (String[])fRoleGidToNameCodeIdMap.get(gid);
    String role = null;
    if (fRefBy.equalsIgnoreCase( NAME))
      role = role_info[0];
    else if (fRefBy.equalsIgnoreCase( CODE))
      role = role_info[1];
    else if (fRefBy.equalsIgnoreCase( ID))
      role = role_info[2];
    return role;
  }

  public String getGidForRole(String identifier) throws Exception {
    String role_gid = null;
    if (fRefBy.equalsIgnoreCase( NAME))
      role_gid = (String) fRoleNameToGidMap.get(identifier);
    else if (fRefBy.equalsIgnoreCase( CODE))
      role_gid= (String) fRoleCodeToGidMap.get(identifier);
    else if (fRefBy.equalsIgnoreCase( ID))
      role_gid = (String) fRoleIDToGidMap.get(identifier);

    if (role_gid == null)
      throw new Exception("No role found with identifier: " + identifier);

    return role_gid;
  }

  public String getGidForConcept(String identifier) throws Exception {
    String concept_gid = null;
    if (fRefBy.equalsIgnoreCase( NAME))
      concept_gid = (String)fConceptNameToGidMap.get(identifier);
    else if (fRefBy.equalsIgnoreCase( ID))
      concept_gid = (String)fConceptIDToGidMap.get(identifier);
    else if (fRefBy.equalsIgnoreCase( CODE))
      concept_gid = (String)fConceptCodeToGidMap.get(identifier);

    if (concept_gid == null)
      throw new Exception("No concept found with identifier: " + identifier);

    return concept_gid;
  }

  public String getIdentifierForConceptGid(String gid) throws Exception {
      String[] con_kind = (String[]) fConceptGidToNameKindMap.get(gid);
      if (con_kind == null)
	throw new Exception("No concept found with gid: "+ gid);

      // Concept arrays are ordered {name, id, code, kind gid}, so ID reads slot 1 and CODE reads
      // slot 2.
      String identifier = null;
      if (fRefBy.equalsIgnoreCase( NAME))
	identifier = con_kind[0];
      else if (fRefBy.equalsIgnoreCase( ID))
	identifier = con_kind[1];
      else if (fRefBy.equalsIgnoreCase( CODE))
	identifier = con_kind[2];

      return identifier;
  }

  public String getIdForRoleMod(String mod) {
    return Integer.toString(fSchema.getIdForMod(mod));
  }

  public String getNameForRoleMod(String mod) {
    // The mod arrives as the decimal form of the schema's integer, so a non-numeric value throws
    // NumberFormatException.
    return fSchema.getNameForMod(Integer.parseInt(mod));
  }

  public int getStartingConceptGID() {
      return fStartingConceptGID;
  }


  public void addExtensionRoleType(String gid, String identifier, String namespace) throws Exception{
      // Only the forward map for the current ref-by gets the namespaced key, so lookups made under
      // a different ref-by value do not find this role.
      if (fRefBy.equalsIgnoreCase( NAME))
	  fRoleNameToGidMap.put(prependNamespace(namespace, identifier), gid);
      else if (fRefBy.equalsIgnoreCase( ID))
	  fRoleIDToGidMap.put(prependNamespace(namespace, identifier), gid);
      else if (fRefBy.equalsIgnoreCase( CODE))
	  fRoleCodeToGidMap.put(prependNamespace(namespace, identifier), gid);
      // The reverse entry stores the bare identifier in all three slots, so getRoleForGid returns
      // it without the namespace whatever ref-by is set.
      fRoleGidToNameCodeIdMap.put(gid,
				  new String[] {identifier, identifier,identifier});
  }


  public void removeRoleType(String gid, String identifier, String namespace) throws Exception{
      // Removes the namespaced key from all three forward maps regardless of ref-by, which covers
      // whichever map addExtensionRoleType filled.
      fRoleNameToGidMap.remove(prependNamespace(namespace, identifier));
      fRoleIDToGidMap.remove(prependNamespace(namespace, identifier));
      fRoleCodeToGidMap.remove(prependNamespace(namespace, identifier));
      fRoleGidToNameCodeIdMap.remove(gid);
  }

  /**
   * The kind lookup runs before the forward insert, so an unknown kind throws with nothing mapped.
   */
  public void addExtensionConcept(String gid, String identifier, String kind, String namespace_id) throws Exception {
      String kind_gid = getGidForKind(kind);
      if (fRefBy.equalsIgnoreCase( NAME))
	  fConceptNameToGidMap.put(prependNamespace(namespace_id,identifier),gid);
      else if (fRefBy.equalsIgnoreCase( ID))
	  fConceptIDToGidMap.put(prependNamespace(namespace_id, identifier), gid);
      else if (fRefBy.equalsIgnoreCase( CODE))
	  fConceptCodeToGidMap.put(prependNamespace(namespace_id, identifier), gid);

      // As with roles, the bare identifier fills the name, id and code slots, so
      // getIdentifierForConceptGid returns it unprefixed, and slot 3 keeps the resolved kind gid.
      fConceptGidToNameKindMap.put(gid,
				   new String[] {identifier, identifier,
				   identifier, kind_gid});
  }

  /**
   * Loads concepts, kinds and roles from the database into a new store and
   * serializes it to "conceptres" in the output directory.
   */
  public static ConceptResolution CreateResolutionStore(String usr, String pass, String host, int port,
                                                        String inst, String namespace_id,
                                                        String output_directory) throws Exception{

      ConceptResolutionImpl cr = new ConceptResolutionImpl();
      int max_gid = -1;
      Connection conn = SQL.getConnection(usr, pass, host, port, inst);
      try {
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery(
            "Select dl_concept.gid, dl_concept.id, dl_concept.code, dl_concept.name, dl_concept.kind_gid from dl_concept");

        cr.fConceptNameToGidMap = new HashMap(1000);
        cr.fConceptGidToNameKindMap= new HashMap(1000);
        cr.fConceptIDToGidMap = new HashMap(1000);
        cr.fConceptCodeToGidMap = new HashMap(1000);
        String name = null;
        String kind = null;
        String code = null;
        String gid = null;
        String id = null;
        int int_gid = -1;
        while (rs.next()) {
            // getInt yields 0 for SQL NULL, and the value is stored as a decimal string to match
            // the string keys every lookup uses.
            int_gid = rs.getInt(1);
	    gid = Integer.toString(int_gid);
	    id = Integer.toString(rs.getInt(2));
	    code = rs.getString(3);
            name = rs.getString(4);
            kind = Integer.toString(rs.getInt(5));
            String[] con_kind = {name, id, code, kind};
	    cr.fConceptGidToNameKindMap.put(gid, con_kind);
	    // Each concept is indexed three ways under the namespace prefix; a later row with the same
	    // key replaces the earlier gid.
	    cr.fConceptNameToGidMap.put(prependNamespace(namespace_id, name),gid);
	    cr.fConceptIDToGidMap.put(prependNamespace(namespace_id,id),gid);
	    cr.fConceptCodeToGidMap.put(prependNamespace(namespace_id,code),gid);
	    if (int_gid > max_gid)
	        max_gid = int_gid;
        }
        // For example, concept gids 3, 7 and 5 leave max_gid at 7, so the first free gid is 8; an
        // empty table moves it from -1 to 0.
        max_gid++;
        cr.fStartingConceptGID = max_gid;
        cr.fKindNameToGidMap = new HashMap(10);
        cr.fKindIDToGidMap = new HashMap(10);
        cr.fKindCodeToGidMap = new HashMap(10);
        cr.fKindGidToNameCodeIdMap = new HashMap(10);

        // Running a new query on the same Statement closes the previous ResultSet under JDBC
        // rules, so the concept rows have to be fully read before this line.
        rs = stmt.executeQuery("Select dl_kind.name, dl_kind.id, dl_kind.code, dl_kind.gid from dl_kind");
        while (rs.next()) {
            name = rs.getString(1);
            id = Integer.toString(rs.getInt(2));
            code  = rs.getString(3);
            gid = Integer.toString(rs.getInt(4));
	    cr.fKindNameToGidMap.put(name,gid);
	    cr.fKindIDToGidMap.put(id,gid);
	    cr.fKindCodeToGidMap.put(code,gid);
            cr.fKindGidToNameCodeIdMap.put(gid,
                                           new String[] {name, code,id});
        }

        int max_role_gid = -1;
        cr.fRoleNameToGidMap = new HashMap(10);
        cr.fRoleIDToGidMap = new HashMap(10);
        cr.fRoleCodeToGidMap = new HashMap(10);
        cr.fRoleGidToNameCodeIdMap = new HashMap(10);
        rs = stmt.executeQuery("Select dl_role_def.name, dl_role_def.id, dl_role_def.code, dl_role_def.gid from dl_role_def");
        while (rs.next()) {
            name = rs.getString(1);
            id = Integer.toString(rs.getInt(2));
            code  = rs.getString(3);
            int_gid = rs.getInt(4);
	    gid = Integer.toString(int_gid);
	    cr.fRoleNameToGidMap.put(prependNamespace(namespace_id, name), gid);
	    cr.fRoleIDToGidMap.put(prependNamespace(namespace_id, id), gid);
	    cr.fRoleCodeToGidMap.put(prependNamespace(namespace_id, code), gid);
            cr.fRoleGidToNameCodeIdMap.put(gid,
                                           new String[] {name, code, id});
            if (int_gid > max_role_gid)
	        max_role_gid = int_gid;
        }
        // Uses the same rule as for concepts: the next free role gid is one past the largest seen.
        max_role_gid++;
        cr.fStartingRoleGID = max_role_gid;
        rs.close();
        stmt.close();
      } finally {
        conn.close();
      }
      // Written only after the connection has closed, to the fixed name conceptres, which replaces
      // any existing file; the transient ref-by and schema are not saved, so a reader must set
      // both again.
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(output_directory + File.separator+
                                  "conceptres"));
      out.writeObject(cr);
      out.close();

      return cr;
  }

}
