package com.talvador.smibridge;

import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.talvador.smi.SmiCompiler;

import java.io.File;

/**
 * Compiles standard MIB modules from the folder .ci/run unpacks them into (system property
 * mibs.dir, default target/mibs) into a repository and loads them, as the frame compiles files.
 */
public final class StandardMibs {

  private StandardMibs() {
  }

  public static void compile(DefaultRepositoryManager repositoryManager,
                             MIBRepository mibRepository, String... modules) throws Exception {
    File mibs = new File(System.getProperty("mibs.dir", "target/mibs"));
    File[] files = new File[modules.length];
    for (int i = 0; i < files.length; i++) {
      files[i] = new File(mibs, modules[i] + ".mib");
    }
    new SmiManagerBridge(repositoryManager, mibRepository).compile(files, null,
        SmiCompiler.TargetMode.storeIntoRepositoryAndLoad, SmiCompiler.OverwriteMode.overwriteAlways,
        SmiCompiler.Strictness.standard);
  }
}
