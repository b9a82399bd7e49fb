/*
 * A Swing panel holding print options, namely orientation radio buttons and a title check box,
 * plus an inner ActionPanel whose "Print" command starts a PrinterJob. The job prints the flow
 * given to setDocumentFlow through TitledPrintable. When the title option is on, it moves the
 * flow's imageable area down by one title band and draws the title and page number above what the
 * flow printed. setDocumentFlow must be called before printing.
 */
package com.taldatec.common.table.print;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The options of a print job (page orientation, a title on each page) for a
 * document flow. Its action panel prints on the "Print" command, after the
 * printer dialog.
 */
public class PrintActionPanel extends JPanel {

  private Frame owner;
  private String title;
  private Printable documentFlow;
  /**
   * Portrait is preselected; the two buttons are only grouped when the orientation option is
   * shown.
   */
  private JRadioButton portrait = new JRadioButton("Portrait", true);
  private JRadioButton landscape = new JRadioButton("Landscape");
  /**
   * The check box is read on each printed page, so its current state decides whether a title is
   * drawn.
   */
  private JCheckBox printTitle = new JCheckBox("Print title on each page", true);
  private ActionPanel actionPanel = new ActionPanel();

  public PrintActionPanel(Frame owner, String title) {
    this(owner, title, true, true);
  }

  /**
   * @param orientationOption whether the page orientation may be chosen.
   * @param titleOption whether printing the title may be chosen.
   */
  public PrintActionPanel(Frame owner, String title, boolean orientationOption,
                          boolean titleOption) {
    this.owner = owner;
    this.title = title;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    if (orientationOption) {
      JPanel orientation = new JPanel(new FlowLayout(FlowLayout.LEFT));
      orientation.setBorder(BorderFactory.createTitledBorder("Orientation"));
      ButtonGroup group = new ButtonGroup();
      group.add(portrait);
      group.add(landscape);
      orientation.add(portrait);
      orientation.add(landscape);
      add(orientation);
    }
    else {
      // When the orientation cannot be chosen, pages always print in landscape.
      landscape.setSelected(true);
    }
    if (titleOption) {
      add(printTitle);
    }
    else {
      // When the title option is hidden, the title is never printed.
      printTitle.setSelected(false);
    }
  }

  public void setDocumentFlow(Printable documentFlow) {
    this.documentFlow = documentFlow;
  }

  public ActionPanel getActionPanel() {
    return actionPanel;
  }

  /**
   * Carries out the print commands.
   */
  public class ActionPanel extends JPanel implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      // Any other action command is ignored.
      if ("Print".equals(e.getActionCommand())) {
        printDocument();
      }
    }
  }

  private void printDocument() {
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setJobName(title);
    // The printer's default page is used, and only its orientation is changed.
    PageFormat format = job.defaultPage();
    format.setOrientation(landscape.isSelected() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
    job.setPrintable(new TitledPrintable(), format);
    try {
      // printDialog returns false when the user cancels, and then nothing is printed.
      if (job.printDialog()) {
        job.print();
      }
    }
    catch (PrinterException ex) {
      JOptionPane.showMessageDialog(owner, new String[] {"Printing failed:", ex.getMessage()},
                                    "Print Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * The document flow below the title, if the title is printed.
   */
  private class TitledPrintable implements Printable {

    public int print(Graphics g, final PageFormat format, int pageIndex)
        throws PrinterException {
      // Without a title, the flow gets the page format unchanged.
      if (!printTitle.isSelected()) {
        return documentFlow.print(g, format, pageIndex);
      }
      Font font = new Font(Font.SANS_SERIF, Font.BOLD, 10);
      // The title band is one line of the bold 10-point font plus 6 units of gap, measured on each
      // page's graphics.
      int height = g.getFontMetrics(font).getHeight() + 6;
      // Only the imageable getters are overridden, and they read the real format. For example,
      // with an imageable Y of 72 and a band of 20, the flow starts at 92 and gets 20 less height.
      PageFormat body = new PageFormat() {
        public double getImageableX() {
          return format.getImageableX();
        }

        public double getImageableY() {
          return format.getImageableY() + height;
        }

        public double getImageableWidth() {
          return format.getImageableWidth();
        }

        public double getImageableHeight() {
          return format.getImageableHeight() - height;
        }
      };
      int result = documentFlow.print(g, body, pageIndex);
      // The title is drawn only on pages that exist, so the final NO_SUCH_PAGE call draws nothing.
      if (result == PAGE_EXISTS) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setFont(font);
        // Page numbers start at 1, so the title "Report" on index 0 reads "Report - 1". The
        // baseline is placed at the top plus the ascent, which keeps the text inside the band.
        g2.drawString(title + " - " + (pageIndex + 1), (int) format.getImageableX(),
                      (int) format.getImageableY() + g2.getFontMetrics().getAscent());
        // Disposing the copy keeps the font change off the graphics passed in.
        g2.dispose();
      }
      return result;
    }
  }
}
