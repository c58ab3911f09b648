/*
 * Declares the lookup contract between the external identifiers of concepts, kinds and roles (a
 * name, code or id) and the gid strings used internally, along with namespace bookkeeping and the
 * registration of extension concepts and roles. One ref-by setting picks which identifier every
 * lookup uses, and subclasses check it in each method. The ref-by setting is transient, so it is
 * not written when an instance is serialized.
 */
package com.eltelor.modularclassifier;

import com.eltelor.classifier.OntylogSchema;

import java.io.Serializable;

/**
 * Maps concept, kind and role identifiers to their internal gids and back.
 */
public abstract class ConceptResolution
    implements Serializable {
  abstract public String getGidForKind(String kind) throws Exception;

  public ConceptResolution() {
  }

  /**
   * Subclasses compare this case-insensitively against CODE, NAME and ID; because it is transient,
   * a deserialized instance holds null here until setRefBy is called.
   */
  transient String fRefBy;

  /**
   * Sets which identifier (NAME, CODE or ID) lookups are made by.
   *
   * @param ref_by String
   */
  public void setRefBy(String ref_by) {
    fRefBy = ref_by;
  }

  /**
   * The only three ref-by values the lookups recognise; the comparison ignores case, so "name"
   * selects NAME.
   */
  static final String CODE = "CODE";
  static final String NAME = "NAME";
  static final String ID = "ID";

  abstract public String getRoleForGid(String gid) throws Exception;

  abstract public String getIdentifierForConceptGid(String gid) throws Exception;

  abstract public String getGidForRole(String identifier) throws Exception;

  abstract public String getGidForConcept(String identifier) throws Exception;

  abstract public String getKindForConceptGid(String gid) throws Exception;

  abstract public String getKindForGid(String kind_gid) throws Exception;

  abstract public String getRangeForRole(String identifier) throws Exception;

  abstract public String getDomainForRole(String identifier) throws Exception;

  String fNamespaceID;
  String fExtensionNamespaceID;
  public String getNamespaceID() {
    return fNamespaceID;
  }

  public String getExtensionNamespaceID() {
    return fExtensionNamespaceID;
  }

  abstract public String getIdForRoleMod(String mod);

  abstract public String getNameForRoleMod(String mod);

  abstract public int getStartingConceptGID();

  abstract public int getStartingRoleGID();

  public void setNamespaceID(String namespace_id) {
    fNamespaceID = namespace_id;
  }

  public void setExtensionNamespaceID(String extension_namespace_id) {
    fExtensionNamespaceID = extension_namespace_id;
  }

  /**
   * Builds the namespaced key that forward concept and role maps use: for example, namespace "NS"
   * and value "Heart" give "NS:Heart", and a null namespace gives "null:Heart" through string
   * concatenation.
   */
  public static String prependNamespace(String namespace_id, String val) {
    return namespace_id + ":" + val;

  }

  abstract public void setSchema(OntylogSchema schema);

  abstract public void addExtensionConcept(String gid, String identifier,
                                           String kind, String namespace_id) throws
      Exception;

  abstract public void addExtensionRoleType(String gid, String identifier,
                                            String namespace) throws Exception;

  abstract public void removeRoleType(String gid, String identifier,
                                            String namespace) throws Exception;

}
