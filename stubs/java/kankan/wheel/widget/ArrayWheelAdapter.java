// Stand-in for the Android wheel widget's (kankan.wheel.widget) ArrayWheelAdapter: the items a WheelView shows.
package kankan.wheel.widget;

public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return String.valueOf(items[index]);
	}
}
