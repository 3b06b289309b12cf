// Stand-in for Bukkit's Sign (not on Maven Central): a sign with only its first line written.
package org.bukkit.block;

/**
 * Bukkit's Sign is an interface. Here lines two to four are always empty strings.
 */
public class Sign extends BlockState {

    private final String[] lines;

    public Sign(String firstLine) {
        lines = new String[] {firstLine, "", "", ""};
    }

    public String getLine(int index) {
        return lines[index];
    }
}
