/*
 * Swing panel that lists local listen addresses for one transport type, each with an
 * Active/Unavailable status. Row 0 of the data source is a hidden, frozen placeholder, so every
 * loop and selection check treats rows 1 and up as data. Adding an address opens a dialog, builds
 * a "type:host/port" string, rejects exact duplicates and fires ADDRESS_ADDED to the registered
 * listeners. The accepted flag the listeners leave on the event becomes the row's status. Removing
 * fires ADDRESS_REMOVED for each selected row before deleting it, and setAddresses rebuilds the
 * whole list on the Swing event thread, firing VALIDATE_ADDRESS for each entry.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.TableSorter;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.explorer.traps.NewAddressPanel;
import com.taldatec.util.ExceptionUtils;
import com.taldatec.util.gui.VerticalFlowLayout;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.BindException;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.snmp4j.smi.GenericAddress;

public class ListenTransportAddresses
    extends JPanel implements JCCellDisplayListener, JCSelectListener {
  private JCTable table = new ExtendedListTable();
  private BorderLayout layout = new BorderLayout();
  private JPanel buttonPanel = new JPanel();
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();
  private JCVectorDataSource dataSource;
  private VerticalFlowLayout buttonLayout = new VerticalFlowLayout();
  private Border border;
  /**
   * Prefix for every address built in addAddress and the type carried in every event fired;
   * defaults to "udp".
   */
  private String addressType = "udp";

  public ListenTransportAddresses() {
    // init runs before jbInit; it already calls updateButtons, which works because the button
    // fields are created at construction.
    init();
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    table.addSelectListener(this);
    table.addCellDisplayListener(this);
  }

  private void jbInit() throws Exception {
    border = BorderFactory.createEmptyBorder(5,5,5,5);
    this.setLayout(layout);
    addButton.setText("Add");
    addButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          addAddress();
        }
      });
    removeButton.setText("Remove");
    removeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          removeAddresses();
        }
      });
    buttonPanel.setLayout(buttonLayout);
    buttonLayout.setHgap(10);
    buttonLayout.setVgap(10);
    buttonPanel.setBorder(border);
    this.setBorder(null);
    this.add(table,  BorderLayout.CENTER);
    this.add(buttonPanel,  BorderLayout.EAST);
    buttonPanel.add(addButton, null);
    buttonPanel.add(removeButton, null);
  }

  public void init() {
    dataSource = new JCVectorDataSource();
    dataSource.setNumColumns(2);
    dataSource.setColumnLabel(0, "Listen Address");
    dataSource.setColumnLabel(1, "Status");
    new TableSorter(table, dataSource);
    table.setDataSource(dataSource);
    // Hiding and freezing row 0 makes it a placeholder, so real addresses occupy rows 1 to
    // getNumRows()-1.
    table.setRowHidden(0, true);
    table.setFrozenRows(1);
    table.setPixelWidth(JCTable.ALL, JCTable.VARIABLE);
    table.setVisibleColumns(JCTable.NOVALUE);
    table.setVisibleRows(5);
    table.setRowLabelDisplay(false);
    table.setColumnLabelDisplay(true);
    table.setResizeEven(true);
    table.setSelectionPolicy(JCTable.SELECT_RANGE);
    updateButtons();
  }

  final void addAddress() {
    NewAddressPanel addressPanel = new NewAddressPanel();
    int result =
        JOptionPane.showOptionDialog(
            this, addressPanel, "New "+addressType+" Listen Address",
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE, null, new String[] {"Add", "Cancel"}, "Add");
    // showOptionDialog returns the index of the chosen option, and index 0 ("Add") equals
    // YES_OPTION; Cancel or closing the dialog skips to updateButtons.
    if (result == JOptionPane.YES_OPTION) {
      String address = addressPanel.getAddress();
      if (address == null) {
        return;
      }
      Vector row = new Vector(2);
      try {
        address = addressType+":"+address.substring(address.indexOf("/")+1)+"/"+addressPanel.getPort();
        // The duplicate test is an exact string match on column 0 of the data rows, so only an
        // identically written address is rejected.
        for (int i=1; i<dataSource.getNumRows(); i++) {
          if (dataSource.getTableDataItem(i, 0).equals(address)) {
            JOptionPane.showMessageDialog(ListenTransportAddresses.this,
                                          new String[] { "Address "+address+" is already configured!" },
                                          "Duplicate Address", JOptionPane.ERROR_MESSAGE);
            return;
          }

        }
        TransportChangeEvent transportChangeEvent = new TransportChangeEvent(
            this, GenericAddress.parse(address),  addressType,
            TransportChangeEvent.ADDRESS_ADDED, 0);
        // Listeners run synchronously and may set the accepted flag; the row is added only after
        // they return, so an exception thrown from a listener or from parsing leaves the table
        // unchanged.
        fireTransportAddressChanged(transportChangeEvent);
        Boolean active = transportChangeEvent.isAccepted();
        row.add(address);
        row.add(active);
        dataSource.addRow(Integer.MAX_VALUE,null,row);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        // A BindException anywhere in the cause chain is reported as "already in use"; any other
        // failure shows the exception message.
        if (ExceptionUtils.rootCause(ex) instanceof BindException) {
          JOptionPane.showMessageDialog(ListenTransportAddresses.this,
                                        new String[] { "Address "+address+" is already in use!" },
                                        "Address Already in Use", JOptionPane.ERROR_MESSAGE);
        }
        else {
          JOptionPane.showMessageDialog(ListenTransportAddresses.this,
                                        new String[] { "Address "+address+" could not be added: "+ex.getMessage() },
                                        "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    updateButtons();
  }

  final void removeAddresses() {
    Collection selection = table.getSelectedCells();
    // With no selection nothing is fired or deleted.
    if (selection == null) {
      return;
    }
    java.util.Iterator it = selection.iterator();
    while (it.hasNext()) {
      JCCellRange range = (JCCellRange)it.next();
      TableUtils.setRangeAfterCopy(range);
      // Events are fired while the rows still exist, so each address is read from the table before
      // deleteRows removes the range.
      for (int r=range.start_row; r<=range.end_row; r++) {
        String address = dataSource.getTableDataItem(r, 0).toString();
        fireTransportAddressChanged(new TransportChangeEvent(
            this, GenericAddress.parse(address), addressType,
            TransportChangeEvent.ADDRESS_REMOVED, 0));
      }
      dataSource.deleteRows(range.start_row, range.end_row-range.start_row+1);
    }
    updateButtons();
  }

  public Vector getAddresses() {
    Vector addresses = new Vector();
    // Starts at 1 to skip the placeholder row; the result holds only the address strings, not
    // their status.
    for (int i=1; i<dataSource.getNumRows(); i++) {
      addresses.add(dataSource.getTableDataItem(i, 0).toString());
    }
    return addresses;
  }

  public void setAddresses(final Vector _addresses) {
    // The rebuild is queued on the Swing event thread, so it has not run yet when this method
    // returns; getAddresses called straight afterwards still sees the old rows.
    SwingUtilities.invokeLater(
        new Runnable() {
          public void run() {
            // Clearing to zero rows and re-adding an empty row restores the row 0 placeholder
            // before the data rows are appended.
            dataSource.setNumRows(0);
            dataSource.addRow(Integer.MAX_VALUE,null,null);
            for (int i=0; i<_addresses.size(); i++) {
              Vector row = new Vector(2);
              row.add(_addresses.get(i));
              // Inside the Runnable, "this" is the Runnable itself, so that object, not the panel,
              // is the event source here.
              TransportChangeEvent transportChangeEvent = new TransportChangeEvent(
                  this, GenericAddress.parse((String)_addresses.get(i)),
                  addressType, TransportChangeEvent.VALIDATE_ADDRESS, 0);
              fireTransportAddressChanged(transportChangeEvent);
              boolean active = transportChangeEvent.isAccepted();
              row.add(Boolean.valueOf(active));
              dataSource.addRow(Integer.MAX_VALUE,null,row);
            }
          }
        }
    );
  }

  public void cellDisplay(JCCellDisplayEvent e) {
    // Only the Boolean status cells are given display text; address cells are shown as they are.
    if (e.getCellData() instanceof Boolean) {
      if (((Boolean)e.getCellData()).booleanValue()) {
        e.setDisplayData("Active");
      }
      else {
        e.setDisplayData("Unavailable");
      }
    }
  }

  public void select(JCSelectEvent e) {
  }

  public void beforeSelect(JCSelectEvent e) {
    // Cancels any selection that starts on the hidden placeholder row.
    if (e.getStartRow() == 0) {
      e.setCancelled(true);
      return;
    }
  }

  public void afterSelect(JCSelectEvent e) {
    updateButtons();
  }

  private void updateButtons() {
    // Remove is enabled only while cells are selected and at least one data row exists past the
    // placeholder.
    removeButton.setEnabled((table.getSelectedCells() != null) && (dataSource.getNumRows() > 1));
  }

  /**
   * Sets the transport address type.
   * @param type String
   */
  public void setAddressType(String type) {
    addressType = type;
  }

  /**
   * Gets the transport address type.
   * @return String
   */
  public String getAddressType() {
    return addressType;
  }

  /**
   * Listeners are notified in the order they were added.
   */
  private transient Vector listeners = new Vector(2);

  public synchronized void addTransportChangeListener(TransportChangeListener l) {
    listeners.add(l);
  }

  public synchronized void removeTransportChangeListener(TransportChangeListener l) {
    listeners.remove(l);
  }

  protected void fireTransportAddressChanged(TransportChangeEvent e) {
    if (listeners != null) {
      Vector listenerList;
      int count;

      listenerList = listeners;
      // The size is read once before the loop, so a listener added during dispatch is not called
      // for the current event; all listeners share one event object, and a later listener can
      // overwrite the accepted flag set by an earlier one.
      count = listenerList.size();

      for (int i = 0; i < count; i++)
        ( (TransportChangeListener) listenerList.elementAt(i)).transportAddressChanged(
            e);
    }
  }

}
