package com.taldatec.explorer.grid;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.snmp.ValueConverter;

import java.util.Vector;

/**
 * The index of a table shown in the grid: the table entry, its index objects and columns, and the
 * converters for the column values. The columns start with the index objects, so column i is an
 * index column when i is less than the length of the index structure.
 */
public class Index {

  private MIBObjectType table;
  private Vector indexObjects;
  private Vector columns;
  private Vector valueConverter;
  private IndexStruct[] indexStructure;
  private ValueConverter[] indexValueConverter;

  /**
   * @param table the table entry.
   * @param indexObjects the index objects (MIBObjectType) of the table.
   * @param columns the index objects followed by the other columns (MIBObjectType).
   * @param valueConverter the converters of the columns, in column order.
   * @param indexStructure the index structure of the table.
   * @param indexValueConverter the converters of the index objects.
   */
  public Index(MIBObjectType table, Vector indexObjects, Vector columns,
               Vector valueConverter, IndexStruct[] indexStructure,
               ValueConverter[] indexValueConverter) {
    this.table = table;
    this.indexObjects = indexObjects;
    this.columns = columns;
    this.valueConverter = valueConverter;
    this.indexStructure = indexStructure;
    this.indexValueConverter = indexValueConverter;
  }

  public MIBObjectType getTable() {
    return table;
  }

  public Vector getIndexObjects() {
    return indexObjects;
  }

  public Vector getColumns() {
    return columns;
  }

  public Vector getValueConverter() {
    return valueConverter;
  }

  public IndexStruct[] getIndexStructure() {
    return indexStructure;
  }

  public ValueConverter[] getIndexValueConverter() {
    return indexValueConverter;
  }

  public String toString() {
    return table.getName() + indexObjects;
  }
}
