/*
 * Saves and restores the DTLS security name mapping table through a UserConfigFile, using the
 * table model it inherits. Each data row has three cells, fingerprint, mapping type and data,
 * stored under three parallel DTLS keys. saveProperties skips row 0 and hex-encodes OctetString
 * cells. loadProperties trims the model to its leading row and rebuilds each row, turning hex back
 * into OctetString and the type name back into a CertMappingType.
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
import org.snmp4j.transport.tls.SecurityNameMapping;

public class DtlsSecurityNameMapping
    extends TlsSecurityNameMapping
    implements PreferencesItem, JCCellDisplayListener, JCSelectListener {

  public DtlsSecurityNameMapping() {
  }

  public String getShortTitle() {
    return "DTLS Security Names";
  }

  public String getTitle() {
    return "DTLS Security Name Mapping";
  }

  public String getTooltip() {
    return "";
  }

  public void saveProperties(UserConfigFile config) {
    List<String[]> tableData = new ArrayList<String[]>(model.getNumRows());
    // Row 0 is the placeholder kept by loadProperties, so only rows 1 and up are saved.
    for (int i=1; i<model.getNumRows(); i++) {
      String[] rowData = new String[model.getNumColumns()];
      for (int c=0; c<rowData.length; c++) {
        Object cellData = model.getTableDataItem(i, c);
        if (cellData instanceof OctetString) {
          cellData = ((OctetString)cellData).toHexString();
        }
        if (cellData != null) {
          rowData[c] = cellData.toString();
        }
      }
      tableData.add(rowData);
    }
    config.putTable(new String[] {
        "mibexplorer.transport.dtls.securityNameMap.fingerprint",
        "mibexplorer.transport.dtls.securityNameMap.type",
        "mibexplorer.transport.dtls.securityNameMap.data" }, tableData);
  }

  public void loadProperties(UserConfigFile config) {
    // Unlike the accepted-DN table, an empty model is not given a blank leading row here, so the
    // first loaded entry would land at index 0.
    if (model.getNumRows() > 1) {
      model.setNumRows(1);
    }
    List<String[]> tableData = config.getTable(new String[] {
        "mibexplorer.transport.dtls.securityNameMap.fingerprint",
        "mibexplorer.transport.dtls.securityNameMap.type",
        "mibexplorer.transport.dtls.securityNameMap.data" });
    for (String[] rowData : tableData) {
      Vector rowVector = new Vector(rowData.length);
      // A missing fingerprint is parsed from an empty string instead of null.
      rowVector.add(OctetString.fromHexString((rowData[0] != null) ? rowData[0] : ""));
      // Enum.valueOf throws on an unknown name and throws NullPointerException on a null one, so a
      // stored row with no type stops the load partway through.
      rowVector.add(SecurityNameMapping.CertMappingType.valueOf(rowData[1]));
      rowVector.add(OctetString.fromHexString((rowData[2] != null) ? rowData[2] : ""));
      model.addRow(Integer.MAX_VALUE, null, rowVector);
    }
  }
}
