package unnamed;

public final class NamedItem {
    public int actionId = -1;
    public String text = null;

    public NamedItem(MenuScreen menu, String text, int actionId)
    {
        this.actionId = actionId;
        this.setText(text);
    }

    // Method to set the text of the NamedItem
    public final void setText(String newText) {
        if (newText == null) {  // Check if the text is null
            this.text = "";  // Set to empty string if it is null
        } else {
            this.text = newText;  // Assign the new text if it's not null
        }
    }
}
