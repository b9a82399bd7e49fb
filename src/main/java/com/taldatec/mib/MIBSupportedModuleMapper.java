/*
 * Turns an SMI implementation spec into a MIBSupportedModule when applied as a mapping function.
 */
package com.taldatec.mib;

import com.taldatec.smi.ext.SMIImplementationSpec;

import java.util.function.Function;

final class MIBSupportedModuleMapper implements Function {
  public final Object apply(Object module) {
    return new MIBSupportedModule((SMIImplementationSpec)module);
  }
}
