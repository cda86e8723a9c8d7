/*
 * Empty subclass of DefaultParamHolder that adds no members.
 */
package app.player.playinfo;

import media.player.param.DefaultParamHolder;

public class PlayRequestBase extends DefaultParamHolder {
}
