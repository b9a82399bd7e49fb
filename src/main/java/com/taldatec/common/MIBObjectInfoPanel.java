package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;

/**
 * Shows the details of a MIB object: a heading with its name, OID and module,
 * and an editor pane (in a scroll pane) that the caller fills.
 */
public class MIBObjectInfoPanel extends JPanel {

  private JEditorPane editorPane = new JEditorPane();
  private JScrollPane scrollPane = new JScrollPane(editorPane);

  public MIBObjectInfoPanel(MIBRepository repository, MIBObject object) {
    super(new BorderLayout(5, 5));
    MIBModule module = repository.getModule(object.getModuleID());
    JLabel heading = new JLabel(object.getName() + " (" + object.getPrintableOid() + ")" +
                                ((module == null) ? "" : " in " + module.getModuleName()));
    editorPane.setEditable(false);
    scrollPane.setPreferredSize(new Dimension(600, 400));
    add(heading, BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
  }

  public JEditorPane getEditorPane() {
    return editorPane;
  }

  public JScrollPane getScrollPane() {
    return scrollPane;
  }
}
