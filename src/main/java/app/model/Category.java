/*
 * Plain id-and-name pair; id starts at 0 and name at null until set.
 */
package app.model;

public class Category {

	private long id;
	private String name;

	public long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
