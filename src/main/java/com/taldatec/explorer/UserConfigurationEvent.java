/*
 * Reports a user being deleted, added or changed to UserConfigurationListeners. Any listener can
 * mark the event canceled, and UserConfiguration then keeps the user. The type is one of the three
 * constants.
 */
package com.taldatec.explorer;

import com.taldatec.snmp.UserProfile;

import java.util.EventObject;

public class UserConfigurationEvent
    extends EventObject
{
  public static final int DELETE = 0x01;
  public static final int ADD = 0x02;
  public static final int CHANGE = 0x00;

  private UserProfile user;
  private int type;
  private boolean canceled;

  public UserConfigurationEvent(Object source, UserProfile user, int type)
  {
    super(source);
    this.type = type;
    this.user = user;
  }

  public UserProfile getUser()
  {
    return user;
  }

  public int getType()
  {
    return type;
  }

  /**
   * Set to true to veto the action this event reports.
   */
  public void setCanceled(boolean cancel)
  {
    canceled = cancel;
  }

  public boolean isCanceled()
  {
    return canceled;
  }
}
