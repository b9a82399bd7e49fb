package com.taldatec.explorer.editors;

import com.taldatec.common.StandardDialog;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the bookmarks of the MIB tree. Bookmarks can be removed; the removals are applied to the
 * bookmarks when the dialog is closed with OK. The bookmark selected then is the one to go to.
 */
public class BookmarkEditor extends StandardDialog {

  private TreeMap<ObjectID, String> bookmarks;
  private MIBRepository repository;
  private DefaultListModel listModel = new DefaultListModel();
  private JList list = new JList(listModel);
  private JButton removeButton = new JButton("Remove");
  private List<ObjectID> removed = new ArrayList<ObjectID>();
  private ObjectID selectedBookmark;

  public BookmarkEditor(Frame owner, MIBRepository repository,
                        TreeMap<ObjectID, String> bookmarks) {
    super(owner, "Bookmarks", true);
    this.repository = repository;
    this.bookmarks = bookmarks;
    for (Map.Entry<ObjectID, String> e : bookmarks.entrySet()) {
      listModel.addElement(new Bookmark(e.getKey(), e.getValue()));
    }
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addListSelectionListener(e -> removeButton.setEnabled(!list.isSelectionEmpty()));
    list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // a double click goes to the bookmark
        if ((e.getClickCount() == 2) && !list.isSelectionEmpty()) {
          buttonPressed(BUTTON_OK);
        }
      }
    });
    removeButton.setEnabled(false);
    removeButton.addActionListener(e -> {
      Bookmark b = (Bookmark) list.getSelectedValue();
      if (b != null) {
        removed.add(b.oid);
        listModel.removeElement(b);
      }
    });
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(list), BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(removeButton);
    panel.add(buttons, BorderLayout.SOUTH);
    setCenterPanel(panel);
  }

  public boolean ok() {
    for (ObjectID oid : removed) {
      bookmarks.remove(oid);
    }
    Bookmark b = (Bookmark) list.getSelectedValue();
    selectedBookmark = (b == null) ? null : b.oid;
    return true;
  }

  /**
   * Returns the bookmark selected when the dialog was closed with OK, or <code>null</code>.
   */
  public ObjectID getSelectedBookmark() {
    return selectedBookmark;
  }

  /**
   * A list entry: the object's name (if the repository knows it) and the bookmarked OID.
   */
  private final class Bookmark {
    private ObjectID oid;
    private String printableOid;

    Bookmark(ObjectID oid, String printableOid) {
      this.oid = oid;
      this.printableOid = printableOid;
    }

    public String toString() {
      MIBObject o = repository.getObject(oid);
      String name = (o == null) ? null : o.getName();
      return (name == null) ? printableOid : name + " (" + printableOid + ")";
    }
  }
}
