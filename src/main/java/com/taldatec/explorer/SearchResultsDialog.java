/*
 * Dialog showing MIB search results. Every button sets the repository's cancel flag so a running
 * search stops. Ok also reports through the first element of the shared flag array that a result
 * was chosen; apply loads the selected objects' modules and selects one of them.
 */
package com.taldatec.explorer;

import com.taldatec.common.SearchMIBRepository;
import com.taldatec.common.StandardDialog;
import com.taldatec.mib.MIBObject;

import java.awt.Frame;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Class that implement the apply and ok methods.
 */
final class SearchResultsDialog extends StandardDialog
{
    private MIBExplorerFrame frame;
    private SearchMIBRepository repository;
    private boolean[] found;

    SearchResultsDialog(MIBExplorerFrame explorerFrame, Frame parentFrame, String title, boolean modal, boolean withOk, boolean withApply, boolean withHelp, SearchMIBRepository searchRepository, boolean[] foundFlag)
    {
        super(parentFrame, title, true, true, true, true);
        frame = explorerFrame;
        repository = searchRepository;
        found = foundFlag;
    }

    public final boolean cancel() {
        repository.cancel = true;
        return false;
    }

    public final boolean ok()
    {
        repository.cancel = true;
        found[0] = true;
        return true;
    }


    public final boolean apply()
    {
        repository.cancel = true;
        TreeMap selectedObjects;
        // The values of the selection map are what gets loaded.
        Vector modules = new Vector((selectedObjects = repository.getSelectedObjects()).values());
        frame.loadMIBs(modules);
        if (selectedObjects.size() > 0)
        {
            // The first key in the map's order is selected, by OID when it has one and otherwise
            // by name.
            MIBObject o = (MIBObject)selectedObjects.firstKey();
            if (o.getOid() != null)
                frame.selectObjectID(o.getOid());
            else
                frame.selectObjectName(o.getName());
        }
        return true;
    }

    public final boolean help()
    {
        repository.cancel = true;
        return true;
    }
}
