// Stand-in for the JClass class com.klg.jclass.higrid.FormatNode, written from the project's calls.
package com.klg.jclass.higrid;

import com.klg.jclass.datasource.BaseMetaData;
import com.klg.jclass.datasource.DataModelException;
import com.klg.jclass.datasource.MetaDataModel;
import com.klg.jclass.datasource.TreeIterator;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The formats of one kind of table in the grid (record, header, footer and the rows before and
 * after the tables below a row), a node in the tree of formats that follows the tree of meta data.
 */
public class FormatNode extends DefaultMutableTreeNode {

  private final RecordFormat recordFormat;
  private final HeaderFormat headerFormat = new HeaderFormat();
  private final RowFormat footerFormat = new RowFormat();
  private final RowFormat beforeDetailsFormat = new RowFormat();
  private final RowFormat afterDetailsFormat = new RowFormat();

  /** Formats for the table description and, as children, for those below it. */
  public FormatNode(MetaDataModel meta) {
    super(meta);
    recordFormat = new RecordFormat(meta);
    for (int c = 0; c < meta.getColumnCount(); c++) {
      String id;
      String label;
      try {
        id = meta.getColumnIdentifier(c);
        label = (meta.getColumnObject(id) != null) ? meta.getColumnObject(id).getColumnLabel() : id;
      }
      catch (DataModelException ex) {
        continue;
      }
      recordFormat.getDataFormats().add(new CellFormat(id, null));
      headerFormat.getDataFormats().add(new CellFormat(id, label));
    }
    for (int i = 0; i < meta.getChildCount(); i++) {
      if (meta.getChildAt(i) instanceof MetaDataModel) {
        add(new FormatNode((MetaDataModel)meta.getChildAt(i)));
      }
    }
  }

  public MetaDataModel getMetaData() {
    return (MetaDataModel)getUserObject();
  }

  public RecordFormat getRecordFormat() {
    return recordFormat;
  }

  public HeaderFormat getHeaderFormat() {
    return headerFormat;
  }

  public RowFormat getFooterFormat() {
    return footerFormat;
  }

  public RowFormat getBeforeDetailsFormat() {
    return beforeDetailsFormat;
  }

  public RowFormat getAfterDetailsFormat() {
    return afterDetailsFormat;
  }

  /** Walks over the child nodes. */
  public TreeIterator getIterator() {
    return new TreeIterator() {
      private int i = 0;

      public boolean hasMoreElements() {
        return i < getChildCount();
      }

      public Object nextElement() {
        return getChildAt(i++);
      }

      public Object get() {
        return getChildAt(i);
      }
    };
  }
}
