// Stand-in for Bukkit's ItemMeta (not on Maven Central): an item's name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta {

    private String displayName;
    private List<String> lore;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    /** PurchaseCommands calls it with no flag; the stand-in shows no attributes to hide. */
    public void addItemFlags(Object... flags) {
    }

    /**
     * The store lines the tests match, such as "Heal | Cost: | 50.0", come from this format;
     * Bukkit's toString differs.
     */
    @Override
    public String toString() {
        return displayName + (lore == null ? "" : " | " + String.join(" | ", lore));
    }
}
