/*
 * Runnable that calls update on its owner's updater each time it runs.
 */
package unnamed;

final class UpdateTask implements Runnable {
    private final RoleData owner;

    UpdateTask(RoleData owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.updater.update();
    }
}
