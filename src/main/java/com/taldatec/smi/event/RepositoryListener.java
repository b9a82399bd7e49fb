package com.taldatec.smi.event;

import java.util.EventListener;

/**
 * Listens to the modules written, read and deleted by a MIB repository on disk.
 */
public interface RepositoryListener extends EventListener {

  void writeModule(RepositoryEvent event);

  void readModule(RepositoryEvent event);

  void deleteModule(RepositoryEvent event);
}
