// Stand-in for Create's AllCTTypes: the connected-texture layouts the mod uses.
package com.simibubi.create.foundation.block.connected;

public enum AllCTTypes implements CTType {
    /**
     * Create defines more layouts than this.
     */
    OMNIDIRECTIONAL(8);

    private final int sheetSize;

    AllCTTypes(int sheetSize) {
        this.sheetSize = sheetSize;
    }

    @Override
    public int getSheetSize() {
        return sheetSize;
    }
}
