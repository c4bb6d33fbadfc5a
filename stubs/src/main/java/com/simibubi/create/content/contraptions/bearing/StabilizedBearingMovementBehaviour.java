// Stand-in for Create's StabilizedBearingMovementBehaviour: how a bearing acts when moved on a contraption.
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;

public class StabilizedBearingMovementBehaviour implements MovementBehaviour {}
