// Stand-in for the CheckboxTree library's CheckboxTree: only the members this project calls.
// A JTree whose renderer shows a check box per node; pressing the mouse on a node's check box
// checks or unchecks that node with its whole subtree.
package it.cnr.imaa.essi.lablib.gui.checkboxtree;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CheckboxTree extends JTree {

	// Set in the constructor; JTree's own constructor calls setModel before that.
	private TreeCheckingModel checkingModel;

	public CheckboxTree() {
		checkingModel = new TreeCheckingModel(this);
		setCellRenderer(new DefaultCheckboxTreeCellRenderer());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int row = getRowForLocation(e.getX(), e.getY());
				if (row < 0 || !(getCellRenderer() instanceof DefaultCheckboxTreeCellRenderer)) {
					return;
				}
				TreePath path = getPathForRow(row);
				Rectangle r = getRowBounds(row);
				DefaultCheckboxTreeCellRenderer c = (DefaultCheckboxTreeCellRenderer) getCellRenderer();
				c.getTreeCellRendererComponent(CheckboxTree.this, path.getLastPathComponent(), isRowSelected(row),
						isExpanded(row), getModel().isLeaf(path.getLastPathComponent()), row, false);
				c.setBounds(r);
				c.doLayout();
				if (c.checkBox.getBounds().contains(e.getX() - r.x, e.getY() - r.y)) {
					checkingModel.toggle(path);
				}
			}
		});
	}

	public TreeCheckingModel getCheckingModel() {
		return checkingModel;
	}

	/** Every checked path, in tree order. */
	public TreePath[] getCheckingPaths() {
		return checkingModel.getCheckingPaths();
	}

	/** A new model starts with nothing checked. */
	@Override
	public void setModel(TreeModel model) {
		super.setModel(model);
		if (checkingModel != null) {
			checkingModel.clearChecking();
		}
	}
}
