/*
 * A concrete game activity that adds nothing of its own and inherits all its behavior from
 * GoogleGameActivity.
 */
package com.elravo.road404.game;

public class GameActivity extends GoogleGameActivity {

}
