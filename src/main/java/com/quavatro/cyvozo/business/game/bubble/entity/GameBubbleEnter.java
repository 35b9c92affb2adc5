/*
 * Declares no fields of its own; any parsed content comes through BaseModel.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class GameBubbleEnter extends BaseModel {
}
