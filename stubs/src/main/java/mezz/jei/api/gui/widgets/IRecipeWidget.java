// Stand-in for a JEI recipe widget: a placed element of a recipe page.
package mezz.jei.api.gui.widgets;

public interface IRecipeWidget {
    IRecipeWidget setPosition(int x, int y);
}
