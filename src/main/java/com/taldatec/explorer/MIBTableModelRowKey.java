/*
 * Identifies a table row by its OID index together with the target it belongs to, so rows with the
 * same index on different targets stay distinct. Keys order first by index and then by target, a
 * null target sorting before a non-null one; equals and hashCode use the same two fields.
 */
package com.taldatec.explorer;

import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.GenTarget;

public class MIBTableModelRowKey implements Comparable<MIBTableModelRowKey>
{
  private ObjectID index;
  private GenTarget target;

  /**
   * Creates a MIB table row key.
   * @param index the OID index of the row.
   * @param target the Target to which the row is related to.
   */
  public MIBTableModelRowKey(ObjectID index, GenTarget target)
  {
    this.index = index;
    this.target = target;
  }

  public ObjectID getIndex()
  {
    return index;
  }


  public GenTarget getTarget()
  {
    return target;
  }

  @Override
  public int compareTo(MIBTableModelRowKey otherKey)
  {
    // Example: equal indexes with this target null and the other's non-null give -1; both null
    // give 0.
    int result = index.compareTo(otherKey.index);
    if (result == 0)
    {
      if (target == null)
      {
        if (otherKey.target != null)
        {
          result = -1;
        }
        else
        {
          result = 0;
        }
      }
      else
      {
        result = target.compareTo(otherKey.target);
      }
    }
    return result;
  }

  @Override
  public String toString()
  {
    return index.toString()+"@"+target;
  }

  @Override
  public boolean equals(Object obj)
  {
    if ((obj instanceof MIBTableModelRowKey) &&
        ((((MIBTableModelRowKey)obj).getIndex() == null && getIndex() == null) ||
         ((MIBTableModelRowKey)obj).getIndex().equals(getIndex())) &&
        (((MIBTableModelRowKey)obj).getTarget() == null && getTarget() == null ||
         ((MIBTableModelRowKey)obj).getTarget().equals(getTarget())))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    if (index != null)
    {
      // Hashes the joined string forms, e.g. index "1.2" with target "t" hashes as "1.2t"; a null
      // index gives 0.
      return (index.toString() + (target != null ? target.toString() : "")).hashCode();
    }
    else
    {
      return 0;
    }
  }

}
