/*
 * Saves and restores the DTLS table of accepted certificate DNs of one DN type through a
 * UserConfigFile, using the table model it inherits. saveProperties walks the data rows from index
 * 1, turns OctetString cells into hex text and writes one column under the DTLS key for the type.
 * loadProperties first cuts the model back to a single leading row, then appends one single-cell
 * row per stored entry. Because both methods treat row 0 as a placeholder, a load followed by a
 * save writes the same rows back.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.snmp4j.smi.OctetString;

/**
 * DTLS variant of the accepted-DN preferences table. The property key is built from
 * "mibexplorer.transport.dtls.accepted." plus the DN type; loadProperties falls back to the TLS
 * key when nothing is stored under it.
 */
public class DtlsAcceptedDN
    extends TlsAcceptedDN
    implements PreferencesItem, JCCellDisplayListener, JCSelectListener {

  public DtlsAcceptedDN(List<String> subjectDN, DnType type) {
    super(subjectDN, type);
  }

  public String getShortTitle() {
    return "DTLS Accepted "+type.toString();
  }

  public String getTitle() {
    return "DTLS Accepted "+type.toString()+" List";
  }

  public String getDescription() {
    return
        "The DTLS protocol requires client and server authentication by exchanging X509 certificates. "+
            "The remote SNMP entity then needs to accept the presented certificate based on key attributes of the certificate. "+
            "Such an attribute is either the subject distinguished name (DN) or the issuer DN "+
            "of the certificate.\n"+
            "You can here specify a list of accepted certificate DNs.";
  }

  public String getTooltip() {
    return "";
  }

  public void saveProperties(UserConfigFile config) {
    List<String[]> tableData = new ArrayList<String[]>(model.getNumRows());
    // The loop starts at 1 so the leading row that loadProperties always keeps in place is never
    // written; a model holding only that row saves an empty table.
    for (int i=1; i<model.getNumRows(); i++) {
      String[] rowData = new String[model.getNumColumns()];
      for (int c=0; c<rowData.length; c++) {
        Object cellData = model.getTableDataItem(i, c);
        if (cellData instanceof OctetString) {
          // OctetString cells are stored as hex text; a null cell leaves its array slot null
          // rather than writing a string.
          cellData = ((OctetString)cellData).toHexString();
        }
        if (cellData != null) {
          rowData[c] = cellData.toString();
        }
      }
      tableData.add(rowData);
    }
    String[] columnNames = new String[] { MIBExplorerConfig.CFG_DTLS_ACCEPTED_DN+type.toString() };
    config.putTable(columnNames, tableData);
  }

  public void loadProperties(UserConfigFile config) {
    // Cutting back to one row drops the rows of any earlier load, so loading twice does not
    // duplicate entries. An empty model gets a blank leading row, so the loaded data again starts
    // at index 1.
    if (model.getNumRows() > 1) {
      model.setNumRows(1);
    } else if (model.getNumRows() == 0) {
      model.addRow(Integer.MAX_VALUE, null, null);
    }
    String[] columnNames = new String[] { "mibexplorer.transport.tls.accepted."+type.toString() };
    List<String[]> tableData =
        config.getTable(new String[] { MIBExplorerConfig.CFG_DTLS_ACCEPTED_DN+type.toString() });
    // Files saved before DTLS had its own key hold the DTLS list under the TLS key.
    if (tableData.isEmpty()) {
      tableData = config.getTable(columnNames);
    }
    for (String[] rowData : tableData) {
      Vector rowVector = new Vector(rowData.length);
      // Only column 0 is read. A missing value becomes an empty string, so each added row has
      // exactly one non-null cell.
      rowVector.add((rowData[0] != null) ? rowData[0] : "");
      model.addRow(Integer.MAX_VALUE, null, rowVector);
    }
  }
}
