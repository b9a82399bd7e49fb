package com.taldatec.explorer;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.ValueConverter;
import com.objectspace.jgl.Pair;

import java.util.Vector;

/**
 * The <code>SMITableUtils</code> class implements some utility methods
 * for handling tables in the MIB.
 *
 */
public class SMITableUtils
{
   /**
    * Gets the RowStatus column of the specified
    * <code>EntryObjectType</code>.
    * @param mib the SMI MIB.
    * @param table the table to search for a RowStatus column.
    * @return the RowStatus column or null if such a column does
    * not exist.
    */
   public static MIBObjectType getRowStatus(MIBRepository mib,
                                            MIBObjectType table)
   {
      // Matches on the syntax name "RowStatus" exactly and returns the first such column.
      // Non-tables give null.
      if (table.isTable())
      {
         Vector v = mib.getColumnarObjectsOfTable(table, false, true);
         for (int i = 0; i < v.size(); i++)
         {
            MIBObjectType column = (MIBObjectType)v.get(i);
            if (column.getSyntax().getSyntax().equals("RowStatus"))
            {
               return column;
            }
         }
      }
      return null;
   }

   /**
    * Returns the object name followed by a dot and the decoded index. Any failure, including a
    * missing parent entry or index, falls back to the plain path suffix.
    */
   public static String getPathSuffixWithIndex(MIBRepository repository,
                                               ObjectID oid)
   {
      try
      {
         Pair pair = repository.getSplittedObjectID(oid);
         // Only OIDs with a non-empty index part below a known object are decoded.
         if ((pair.second != null) && (((ObjectID)pair.second).size() > 0))
         {
            ObjectID descrID = (ObjectID)pair.first;
            ObjectID indexID = (ObjectID)pair.second;
            MIBObject scalar = repository.getObject(descrID);
            MIBObjectType entry = (MIBObjectType)repository.getParent(scalar);
            if (entry != null)
            {
               // An augmenting row has no index of its own, so the index comes from the entry it
               // augments. That entry is the first element of its index part.
               if (entry.getIndexPart().isAugment())
               {
                  entry = (MIBObjectType)repository.
                     getObject(entry.getIndexPart().getIndexPart()[0]);
               }
               IndexStruct[] index = entry.getIndexPart().getIndexStruct(repository);
               if (index != null)
               {
                  try
                  {
                     ObjectID[] indexValues =
                        repository.getIndexObjectIDs(indexID, index);
                     ValueConverter[] valueConverter =
                        getIndexValueConverter(repository, entry);
                     String indexString =
                        IndexConverter.getIndexString(valueConverter, index,
                                                      indexValues);
                     return scalar.getName()+"."+indexString;
                  }
                  catch (NullPointerException npex)
                  {/*ignore*/}
               }
            }

         }
      }
      catch (Exception ex)
      { /* ignore */ }
      return repository.getPathSuffix(oid);

   }
   /**
    * Gets the value converter for the index part of the table.
    * @param mib the SMI MIB.
    * @param table the <code>MIBObjectType</code> representing the row of
    * the table for which the value converters are to be retrieved.
    * @return the list of <code>ValueConverter</code> instances for handling
    * the index columns.
    */
   public static ValueConverter[] getIndexValueConverter(MIBRepository mib,
                                                         MIBObjectType table)
   {
      // Non-table objects get null.
      if (!table.isTable()) return null;
      Vector v = mib.getColumnarObjectsOfTable(table, true, false);

      // Converters are cached on the table's user object and built only once per table object.
      if (table.userObject instanceof ValueConverter[])
      {
         return (ValueConverter[])table.userObject;
      }

      ValueConverter[] converters = new ValueConverter[v.size()];
      for (int i = 0; i < converters.length; i++)
      {
         MIBObjectType column = (MIBObjectType)v.elementAt(i);
         MIBTextualConvention tc =
            mib.getEffectiveSyntax(column.getSyntax());
         // The converter uses the effective syntax, resolved through textual conventions, together
         // with its display hint.
         converters[i] =
            new ValueConverter(column, tc.getSyntax(),
                               tc.getDisplayHint());
      }
      table.userObject = converters;
      return converters;
   }
}
