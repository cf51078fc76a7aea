package brilato.structure.gui.composite;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the composites that show a structure of the problem.
 */
public abstract class StructureComposite {
	protected DomainComposite domainComposite;
	protected List<String> alternatives;

	/**
	 * Creates the domain composite on the parent and its contents.
	 * @param parent
	 * @return the domain composite
	 */
	public DomainComposite createDomainComposite(Composite parent) {
		domainComposite = new DomainComposite(parent, SWT.NONE);
		domainComposite.setLayout(new GridLayout());
		createContents();
		return domainComposite;
	}

	public abstract void createContents();

	public abstract void setSelectionIndexAlternative(int selectionIndex);

	public abstract void setSelectionIndexCriterion(int selectionIndex);

	public abstract void setElements(Object... elements);

	public abstract void setAlternatives(List<String> alternatives);

	public abstract void setEditable(boolean editable);

	public abstract List<String> getAlternatives();

	public abstract List<String> getCriteria();
}
