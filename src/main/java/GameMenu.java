/**
 * The main menu of the game canvas: the seven items that MyGameCanvas.checkKeys dispatches, labelled
 * from the "menu" string table in the phone's language, and the selected one.
 */
public class GameMenu {

    private String[] items = new String[7];
    private int selected = 0;

    public GameMenu() {
        StringTable rm = new StringTable("menu", new ConfigParameters().get("language"));
        for (int i = 0; i < items.length; i++) {
            items[i] = rm.getString(i + 1);
        }
    }

    /** Moves the selection one item up, staying on the first item. */
    public void menuUp() {
        if (selected > 0) {
            selected--;
        }
    }

    /** Moves the selection one item down, staying on the last item. */
    public void menuDown() {
        if (selected < items.length - 1) {
            selected++;
        }
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int i) {
        selected = i;
    }

    public String getItem(int i) {
        return items[i];
    }

    public int getCount() {
        return items.length;
    }

    public void setItem(int i, String label) {
        items[i] = label;
    }
}
