/*
 * Links the USM user editor panel back to the UserConfiguration table. It checks that a user name
 * is unique, and after an edit it writes the updated profile into the selected row. Uniqueness is
 * checked by isNameFree, which lets the given profile keep its own name.
 */
package com.taldatec.explorer;

import com.taldatec.common.table.TableUtils;
import com.taldatec.commons.ui.UIObjectUpdateListener;
import com.taldatec.snmp.UserProfile;

import java.util.List;

final class UserProfileUpdateListener
    implements UIObjectUpdateListener
{
  private UserConfiguration userConfiguration;

  UserProfileUpdateListener(UserConfiguration userConfiguration)
  {
    this.userConfiguration = userConfiguration;
  }

  /**
   * Passes newValue as the profile that may hold the name, so only a different profile with that
   * name makes the edit fail.
   */
  public final boolean uiObjectVerification(Object userID, Object object,
                                            Object newValue)
  {
    UserProfile up = (UserProfile) object;
    UserProfile newUP = (UserProfile) newValue;

    return userConfiguration.isNameFree(up.getName(), newUP);
  }

  /**
   * If the name is free, stores the profile as the label of the first selected row, then rewrites
   * every column from toRow and fires a row change. With no row selected, or only row 0, nothing
   * is written, but the method still returns true. It returns false when the name is taken.
   */
  public final boolean uiObjectUpdated(Object userID, Object object)
  {
    UserProfile newUP = (UserProfile) object;
    if (userConfiguration.isNameFree(newUP.getName(), newUP))
    {
      int row = TableUtils.getFirstSelectedRow(userConfiguration.table);
      if (row > 0) {
        userConfiguration.dataSource.setRowLabel(row, object);
        List<Object> rowData = UserConfiguration.toRow(newUP);
        for (int i=0; i<rowData.size(); i++)
        {
          userConfiguration.dataSource.setTableDataItem(rowData.get(i), row, i);
        }
        userConfiguration.dataSource.fireRowChanged(row);
      }
      return true;
    }
    return false;
  }
}
