// Stand-in for the CheckboxTree library's DefaultCheckboxTreeCellRenderer: only the members this
// project calls. A panel (FlowLayout) holding the node's check box and its icon and text.
package it.cnr.imaa.essi.lablib.gui.checkboxtree;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class DefaultCheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {

	final JCheckBox checkBox = new JCheckBox();
	private final JLabel label = new JLabel();
	private Icon leafIcon = UIManager.getIcon("Tree.leafIcon");

	public DefaultCheckboxTreeCellRenderer() {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setOpaque(false);
		checkBox.setOpaque(false);
		add(checkBox);
		add(label);
	}

	public void setLeafIcon(Icon icon) {
		leafIcon = icon;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// JPanel's constructor sets the font before the label exists.
		if (label != null) {
			label.setFont(font);
		}
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		label.setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
		label.setIcon(leaf ? leafIcon : UIManager.getIcon(expanded ? "Tree.openIcon" : "Tree.closedIcon"));
		label.setOpaque(selected);
		label.setBackground(UIManager.getColor("Tree.selectionBackground"));
		label.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
		// The path is built from the node, as rows may be mid-layout when this is called.
		TreePath path = value instanceof DefaultMutableTreeNode
				? new TreePath(((DefaultMutableTreeNode) value).getPath()) : null;
		checkBox.setSelected(tree instanceof CheckboxTree && path != null
				&& ((CheckboxTree) tree).getCheckingModel().isPathChecked(path));
		return this;
	}
}
