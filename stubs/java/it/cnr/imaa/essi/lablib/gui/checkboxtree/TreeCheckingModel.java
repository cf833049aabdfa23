// Stand-in for the CheckboxTree library's TreeCheckingModel: only the members this project calls.
// Holds the checked paths of one CheckboxTree; a node is checked or unchecked with its subtree.
package it.cnr.imaa.essi.lablib.gui.checkboxtree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TreeCheckingModel {

	private final JTree tree;
	private final Set<TreePath> checked = new HashSet<>();

	TreeCheckingModel(JTree tree) {
		this.tree = tree;
	}

	/** Makes path and its subtree the only checked paths. */
	public void setCheckingPath(TreePath path) {
		checked.clear();
		if (path != null) {
			setSubtree(path, true);
		}
		tree.repaint();
	}

	/** Every checked path still in the tree's model, in tree (depth-first) order. */
	public TreePath[] getCheckingPaths() {
		List<TreePath> out = new ArrayList<>();
		Object root = tree.getModel().getRoot();
		if (root != null) {
			collect(new TreePath(root), out);
		}
		return out.toArray(new TreePath[0]);
	}

	boolean isPathChecked(TreePath path) {
		return checked.contains(path);
	}

	void clearChecking() {
		checked.clear();
		tree.repaint();
	}

	void toggle(TreePath path) {
		setSubtree(path, !checked.contains(path));
		tree.repaint();
	}

	private void setSubtree(TreePath path, boolean on) {
		if (on) {
			checked.add(path);
		} else {
			checked.remove(path);
		}
		TreeModel m = tree.getModel();
		Object node = path.getLastPathComponent();
		for (int i = 0; i < m.getChildCount(node); i++) {
			setSubtree(path.pathByAddingChild(m.getChild(node, i)), on);
		}
	}

	private void collect(TreePath path, List<TreePath> out) {
		if (checked.contains(path)) {
			out.add(path);
		}
		TreeModel m = tree.getModel();
		Object node = path.getLastPathComponent();
		for (int i = 0; i < m.getChildCount(node); i++) {
			collect(path.pathByAddingChild(m.getChild(node, i)), out);
		}
	}
}
