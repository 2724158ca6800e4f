/*
 * Stores a fire's board position, its level and its age, with a fixed lifetime of 50 ticks that
 * FireAnimation counts against.
 */
package app.dorrinex;

import app.game.CrashEvent;
import app.game.Game;
import app.util.PointDouble;

public final class FireParticle {

    public PointDouble position;
    public Game level;
    public int age;
    public int lifetime;

    public FireParticle(Game level, CrashEvent crash) {
        position = new PointDouble();
        this.level = level;
        crash.computeLocation(this.level, position);
        age = 0;
        lifetime = 50;
        // Moves the fire 1/64 towards smaller y than the computed crash location.
        position.y -= 1.0 / 64.0;
    }

    public FireParticle(Game level, PointDouble location) {
        position = new PointDouble();
        this.level = level;
        position.x = location.x;
        position.y = location.y;
        age = 0;
        lifetime = 50;
    }
}
