/*
 * Button action that switches the screen to its build scene, hides the button, and notifies
 * modules that play mode is off.
 */
package app.rail;

final class PlayModeOffTask implements Runnable
{
	private RailGameScreen share;
	
	PlayModeOffTask(RailGameScreen screen)
	{
		share = screen;
	}
	
	@Override
	public final void run()
	{
		share.setScene(share.buildScene);
		share.nrButton.visible = false;
		share.world.notifyModules("play_mode_off", null);
	}
}
