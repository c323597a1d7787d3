/*
 * Callback for block entities detached once no engine claims their position.
 */
package com.ixtano.engine.topology;

public interface EngineMember {

    void detachFromEngine();
}
