package com.taldatec.explorer;

import com.taldatec.common.setup.JARUpdater;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AboutPanel extends JPanel {
    private final BorderLayout mainLayout = new BorderLayout();

    private final JPanel contentPanel = new JPanel();
    private final GridBagLayout gridBagLayout = new GridBagLayout();
    private final JLabel titleLabel = new JLabel();
    private final JLabel copyrightLabel = new JLabel();
    private final JLabel iconLabel = new JLabel();
    private final JLabel totalMemoryLabel = new JLabel();
    private final JLabel freeMemoryLabel = new JLabel();
    private final JLabel javaInfoLabel = new JLabel();
    private final JLabel updatePathLabel = new JLabel();
    private final JLabel installerUpdateLabel = new JLabel();
    private final JLabel licenseLabel = new JLabel();
    /**
     * Both borders are built in the constructor: an etched raised border titled "License", wrapped
     * around a 2-pixel empty inner margin, and used only on licenseLabel.
     */
    private TitledBorder titledBorder;
    private Border compoundBorder;
    private String version;
    private final JLabel blankLabel = new JLabel();
    private final JLabel rightsLabel = new JLabel();
    /**
     * Starts as " Lite", but the constructor sets it to " Pro" before it writes the title, so it
     * stays " Lite" only if an exception is thrown before that step. The leading space separates
     * it from the product name in the title.
     */
    private String edition = " Lite";

    public AboutPanel() {
        // Any exception here is printed and every later step is skipped, so the panel can end up
        // with some labels empty or not added.
        try {
            titledBorder = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
                    Color.white, new Color(148, 145, 140)), "License");
            compoundBorder = BorderFactory.createCompoundBorder(titledBorder,
                    BorderFactory.createEmptyBorder(2, 2, 2, 2));
            this.setLayout(mainLayout);
            contentPanel.setLayout(gridBagLayout);
            copyrightLabel.setText("Copyright \u00A9 2001-2022 " +
                    "Example Author, Example Corp");
            javaInfoLabel.setText(System.getProperty("java.vendor")+
                    " Java v"+System.getProperty("java.version")+
                    " on "+System.getProperty("os.arch")+
                    " with "+Runtime.getRuntime().availableProcessors()+" CPUs");
            // The class passed in decides which installation path is reported, and the same path
            // is then checked with the "mxp" key for an installer-based install, shown as yes or
            // no.
            String updatePath = JARUpdater.getPathFor(MIBExplorer.class);
            updatePathLabel.setText("Update Path: "+updatePath);
            installerUpdateLabel.setText("Installer Update: "+
                    (JARUpdater.isInstallerBasedInstallation(new File(updatePath),"mxp") ? "yes" : "no"));
            String iconFile = "MIBExplorerIconPro.png";
            edition = " Pro";
            this.titleLabel.setText("MIB Explorer"+edition);
            // getResource resolves the bare name relative to this class's package, so the image
            // must sit next to AboutPanel on the class path.
            iconLabel.setIcon(new ImageIcon(AboutPanel.class.getResource(iconFile)));
            // Integer division truncates to whole mebibytes: 268435456 bytes gives 256 MB, and
            // anything under 1048576 bytes gives 0 MB. Both memory figures are a snapshot from
            // when the panel is built and are never refreshed.
            totalMemoryLabel.setText("Total memory: "+(Runtime.getRuntime().totalMemory()/(1024*1024))+" MB");
            freeMemoryLabel.setText("Free memory: "+(Runtime.getRuntime().freeMemory()/(1024*1024))+" MB");
            licenseLabel.setBorder(compoundBorder);
            licenseLabel.setText("License:");
            blankLabel.setText("");
            rightsLabel.setText("All rights reserved");
            this.add(contentPanel, java.awt.BorderLayout.CENTER);
            contentPanel.add(titleLabel,
                    new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0
                            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
            contentPanel.add(copyrightLabel,
                    new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0
                            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
            contentPanel.add(iconLabel,
                    new GridBagConstraints(0, 0, 1, 8, 0.0, 0.0
                            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
            contentPanel.add(totalMemoryLabel,
                    new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0
                            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
            contentPanel.add(freeMemoryLabel,
                    new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
            contentPanel.add(javaInfoLabel,
                    new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0
                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
            contentPanel.add(updatePathLabel,
                    new GridBagConstraints(0, 8, 3, 1, 1.0, 0.0
                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
            contentPanel.add(installerUpdateLabel,
                    new GridBagConstraints(0, 9, 3, 1, 1.0, 0.0
                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
            contentPanel.add(licenseLabel,
                    new GridBagConstraints(0, 10, 3, 1, 1.0, 0.0
                            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
            contentPanel.add(blankLabel,
                    new GridBagConstraints(0, 9, 2, 1, 0.0, 0.0
                            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
            contentPanel.add(rightsLabel,
                    new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), 0, 0));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the title from the current edition and the given version, joined by a space. A null
     * version appears as the text "null", because of string concatenation.
     */
    public void setVersion(String newVersion) {
        version = newVersion;
        this.titleLabel.setText("MIB Explorer"+edition+" "+version);
    }

    public String getVersion() {
        return version;
    }

    /**
     * Replaces the "License:" placeholder text, while the titled border stays in place.
     */
    public void setLicense(String newLicense) {
        licenseLabel.setText(newLicense);
    }

    /**
     * Reads back the label text, so it returns "License:" until setLicense is called.
     */
    public String getLicense() {
        return licenseLabel.getText();
    }
}
