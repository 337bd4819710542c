// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxRenderer. The engine's renderer
// calls into its native library, which is not here: this one draws nothing.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
}
