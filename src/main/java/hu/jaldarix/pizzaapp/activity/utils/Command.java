package hu.jaldarix.pizzaapp.activity.utils;

/**
 * Generic Command interface.
 * 	- implement execute method
 *  - pass it to a method where you want to execute it
 *  - call execute
 *
 */
public interface Command {
	/** Empty command */
	public static final Command NO_OP = new Command() {
		// Shared stateless instance to pass where a command is required but nothing should run.
		@Override
		public void execute() {
			// do nothing
		}
	};

	/** The command */
	public abstract void execute();

}
