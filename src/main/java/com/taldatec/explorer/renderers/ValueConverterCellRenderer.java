package com.taldatec.explorer.renderers;

import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.ValueConverter;
import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.renderers.JCStringCellRenderer;

import java.awt.Graphics;

import org.snmp4j.smi.TimeTicks;

/**
 * The <code>ValueConverterCellRenderer</code> displays a formatted
 * value that is retrieved from the given value converter.
 *
 */
public class ValueConverterCellRenderer
    extends JCStringCellRenderer
{
  /**
   * Reference to the MIB repository, used to resolve object names.
   */
  private MIBRepository repository;
  /**
   * Must be non-null before draw is called, because draw reads its syntax unconditionally.
   */
  private ValueConverter valueConverter;

  /**
   * Creates a <code>ValueConverterCellRenderer</code> with the given MIB
   * repository and the given value converter.
   *
   * @param rep
   *    a MIB repository.
   * @param valueConverter
   *    a {@link ValueConverter} instance.
   */
  public ValueConverterCellRenderer(MIBRepository rep, ValueConverter
                                    valueConverter)
  {
    super();
    this.repository = rep;
    this.valueConverter = valueConverter;
  }

  /**
   * Get the value converter of this cell renderer.
   *
   * @return
   *    a {@link ValueConverter} instance.
   */
  public ValueConverter getValueConverter()
  {
    return valueConverter;
  }

  /**
   * Set the value converter to the given one.
   *
   * @param valueConverter
   *    a {@link ValueConverter} instance.
   */
  public void setValueConverter(ValueConverter valueConverter)
  {
    this.valueConverter = valueConverter;
  }

  /**
   * Override of the draw method so that we can format the value differently
   */
  @Override
  public void draw(Graphics graphics, JCCellInfo cellInfo, Object value,
                   boolean isSelected)
  {
    // The enum branch takes precedence. When the syntax has enums, the TimeTicks and ObjectID
    // conversions are never tried, even for values that are not Integer.
    if (valueConverter.getEffectiveSyntax().hasEnums()) {
      Integer i;
      if (value instanceof Integer) {
        if((i = (Integer) value) == null) {
          return;
        }
        MIBEnum enm;
        if ( (enm =
              valueConverter.getEffectiveSyntax().getEnum(i.intValue())) != null) {
          // An integer with no matching enum label is drawn as the plain number.
          value = enm.toString();
        }
      }
    }
    // syntax 11 denotes TimeTicks
    else if (valueConverter.getSMISyntax() == 11 && value instanceof Long) {
      // Only a Long is converted to the TimeTicks text form. Any other value type under this
      // syntax is drawn unchanged.
      value = new TimeTicks( ( (Long) value).longValue()).toString();
    }
    else if (value instanceof ObjectID) {
      ObjectID oid = (ObjectID) value;
      String symbolic;
      // Prefers the object name and falls back to the path suffix. If both are null, the OID
      // itself is drawn.
      if ( (symbolic = repository.getObjectName(oid)) == null) {
        symbolic = repository.getPathSuffix(oid);
      }
      if (symbolic != null) {
        value = symbolic;
      }
    }
    // Always delegates, with either the original value or the replaced one.
    super.draw(graphics, cellInfo, value, isSelected);
  }
}
