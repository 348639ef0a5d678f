/*
 * Mutable holder for one tile cell value.
 */
package unnamed;

public final class CellValue {

	private int value;

	public final int getValue() {
		return value;
	}
	public final void setValue(int val) {
		this.value = val;
	}
}
