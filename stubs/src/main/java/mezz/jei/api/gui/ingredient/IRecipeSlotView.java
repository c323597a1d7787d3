// Stand-in for JEI's IRecipeSlotView: one slot of a shown recipe.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
}
