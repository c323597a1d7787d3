// Stand-in for JEI's IRecipeExtrasBuilder: adds widgets beside a recipe's slots.
package mezz.jei.api.gui.widgets;

public interface IRecipeExtrasBuilder {
    IRecipeWidget addRecipeArrow();
}
