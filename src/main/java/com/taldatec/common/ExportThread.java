package com.taldatec.common;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.util.UserConfigFile;

/**
 * Exports the MIB modules chosen in an {@link ExportPanel} from the MIB
 * repository into the chosen directory, one file per module and format. The
 * XML files name the SMI DTD given. Progress and the result go to the status
 * bar; failures are also shown to the user.
 */
public class ExportThread extends Thread {

  private static final Logger logger = Logger.getLogger(ExportThread.class);

  private Component parent;
  private StatusBar statusBar;
  private RepositoryManager repositoryManager;
  private ExportPanel exportPanel;
  private String title;
  private String dtd;

  /**
   * @param parent the component failures are shown over.
   * @param statusBar where progress is reported.
   * @param config the user configuration (the export reads nothing from it).
   * @param repositoryManager the repository the modules are read from.
   * @param exportPanel the choice of modules, formats and directory.
   * @param title the program's title, written into the files.
   * @param dtd the system identifier of the SMI DTD.
   */
  public ExportThread(Component parent, StatusBar statusBar, UserConfigFile config,
                      RepositoryManager repositoryManager, ExportPanel exportPanel,
                      String title, String dtd) {
    super("MIB Export");
    this.parent = parent;
    this.statusBar = statusBar;
    this.repositoryManager = repositoryManager;
    this.exportPanel = exportPanel;
    this.title = title;
    this.dtd = dtd;
  }

  public void run() {
    File dir = new File(exportPanel.getExportPath());
    List<String> modules = exportPanel.getSelectedModules();
    int formats = exportPanel.getFormats();
    List<String> errors = new ArrayList<String>();
    int exported = 0;
    for (String name : modules) {
      setMessage("Exporting " + name + "...");
      try {
        MIBModule module = repositoryManager.getModule(name, true);
        if (module == null) {
          errors.add(name + ": not in the MIB repository");
          continue;
        }
        String fileName = exportPanel.getFileName(name);
        if ((formats & ExportPanel.FORMAT_SMI) != 0) {
          writeText(new File(dir, fileName + ".txt"),
                    module.toSMI(1, createRepository(module), MIBObject.getLineSeparator()));
        }
        if ((formats & ExportPanel.FORMAT_XML) != 0) {
          writeXML(new File(dir, fileName + ".xml"), module);
        }
        if ((formats & ExportPanel.FORMAT_OIDS) != 0) {
          writeText(new File(dir, fileName + ".oid"), toOidList(module));
        }
        exported++;
      }
      catch (Exception ex) {
        logger.error("Export of MIB module " + name + " failed: " + ex.getMessage(), ex);
        errors.add(name + ": " + ex.getMessage());
      }
    }
    setMessage("Exported " + exported + " of " + modules.size() + " MIB modules to " +
               dir.getPath());
    if (!errors.isEmpty()) {
      showErrors(errors);
    }
  }

  private void setMessage(String message) {
    if (statusBar != null) {
      statusBar.setMessage(message);
    }
  }

  private void showErrors(final List<String> errors) {
    if ((parent == null) || GraphicsEnvironment.isHeadless()) {
      return;
    }
    final List<String> message = new ArrayList<String>();
    message.add("The following MIB modules could not be exported:");
    message.addAll(errors.subList(0, Math.min(errors.size(), 20)));
    SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(
        parent, message.toArray(), "Export Error", JOptionPane.ERROR_MESSAGE));
  }

  /**
   * Returns a repository with the module's objects and the ones it imports,
   * to resolve the parents of its objects.
   */
  private MIBRepository createRepository(MIBModule module) throws IOException {
    List<MIBObject> objects = new ArrayList<MIBObject>();
    MIBObject[] imported = repositoryManager.getImportedObjects(module.getModuleName());
    if (imported != null) {
      objects.addAll(Arrays.asList(imported));
    }
    objects.addAll(Arrays.asList(module.getObjects()));
    MIBRepository repository = new MIBRepository(objects.toArray(new MIBObject[0]));
    repository.addModule(module);
    return repository;
  }

  private static String toOidList(MIBModule module) {
    StringBuilder text = new StringBuilder();
    String eol = MIBObject.getLineSeparator();
    for (MIBObject o : module.getObjects()) {
      if (o.getOid() != null) {
        text.append(o.getName()).append('\t').append(o.getPrintableOid()).append(eol);
      }
    }
    return text.toString();
  }

  /**
   * Builds the XML document of a module: its name, language and description,
   * its imports and its nodes with their OIDs.
   */
  Document toXML(MIBModule module) {
    Document document = DocumentHelper.createDocument();
    document.addDocType("smi", null, dtd);
    if (title != null) {
      document.addComment(" Exported by " + title + " ");
    }
    Element smi = document.addElement("smi");
    Element moduleElement = smi.addElement("module")
        .addAttribute("name", module.getModuleName())
        .addAttribute("language", "SMIv" + module.getSMIVersion());
    if (module.getComment() != null) {
      moduleElement.addElement("description").setText(module.getComment());
    }
    Element imports = smi.addElement("imports");
    for (MIBImport mibImport : module.getImports()) {
      for (String name : mibImport.getImports()) {
        imports.addElement("import")
            .addAttribute("module", mibImport.getSource())
            .addAttribute("name", name);
      }
    }
    Element nodes = smi.addElement("nodes");
    for (MIBObject o : module.getObjects()) {
      Element node = nodes.addElement("node")
          .addAttribute("name", o.getName())
          .addAttribute("type", o.getTypeString());
      if (o.getOid() != null) {
        node.addAttribute("oid", o.getPrintableOid());
      }
      if (o.getStatus() != null) {
        node.addAttribute("status", o.getStatus());
      }
      if (o instanceof MIBObjectType) {
        MIBObjectType type = (MIBObjectType) o;
        if (type.getAccess() != null) {
          node.addAttribute("access", type.getAccess());
        }
        if ((type.getSyntax() != null) && (type.getSyntax().getSyntax() != null)) {
          node.addElement("syntax").setText(type.getSyntax().getSyntax());
        }
      }
      if (o.getDescription() != null) {
        node.addElement("description").setText(o.getDescription());
      }
    }
    return document;
  }

  private void writeXML(File file, MIBModule module) throws IOException {
    OutputStream out = new FileOutputStream(file);
    try {
      XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
      writer.write(toXML(module));
      writer.flush();
    }
    finally {
      out.close();
    }
  }

  private static void writeText(File file, String text) throws IOException {
    Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
    try {
      writer.write(text);
    }
    finally {
      writer.close();
    }
  }
}
