/*
 * A turret moves up and down between y 350 and 1900, which are tenths of a pixel since it is drawn
 * at y / 10, turning at the bounds and firing into the shared GameConstants.bullets pool on a
 * timer. Its size, gun offset, speed and delays come from GameConstants.getCharacterStats for its
 * type. A flipped turret starts at the top on the left, the other at the bottom on the right,
 * moving up. draw blinks the sprite while blinkTimer counts down.
 */
import javax.microedition.lcdui.Graphics;

public final class Turret
{
	public Turret(final byte turretType, final boolean isFlipped)
	{
		flipped = isFlipped;
		type = turretType;
		state = 1;

		weaponMode = 0;

		health = 500;
		
		final byte[] stats = GameConstants.getCharacterStats(type);
		bodyWidth = stats[0];
		bodyHeight = stats[1];
		gunOffsetX = stats[2];
		gunOffsetY = stats[3];
		speed = stats[4];
		turnDelay = stats[5];
		fireDelay = stats[6];
		
		if (flipped)
		{
			x = 20;
			y = 350;
		}
		else
		{
			x = 156;
			y = 1900;
			// Starting at the bottom, the unflipped turret needs a negative speed to move up
			// first.
			speed = -speed;
		}
	}

	public final void draw(final Graphics g, final Sprite turretSprite)
	{
		if (blinkTimer > 0)
		{
			// Drawn only on even counts, so the sprite shows every other frame until blinkTimer
			// reaches 0.
			if (blinkTimer % 2 == 0)
			{
				turretSprite.paintAnimatedAt(g, x, y / 10, !flipped, 2);
			}

			blinkTimer--;
		}
		else
		{
			turretSprite.paintAnimatedAt(g, x, y / 10, !flipped, 2);
		}
	}

	public final void update()
	{
		switch (state)
		{
			case 1:
				if (cooldown > 0)
				{
					cooldown--;
				}

				// The bounds are checked before moving, so y can pass a bound by up to one step;
				// for example, y 1890 with speed 20 reaches 1910 and turns on the next update.
				if (y < 350)
				{
					speed = Math.abs(speed);
				}
				else if (y > 1900)
				{
					speed = -Math.abs(speed);
				}

				y += speed;

				if (--fireTimer <= 0)
				{
					fireTimer = fireDelay;

					// While roundOver is set, the timer keeps reloading but no shot is fired.
					if (!GameConstants.roundOver)
					{
						switch (weaponMode)
						{
							case 0:
							case 1:
							case 3:
								fire(0);
								break;

							case 2: // three bullets
								fire(-1);
								fire(1);
								fire(0);
								break;
						}
					}
				}
				break;
		}
	}

	private void fire(final int fireState)
	{
		// Takes the first free slot of 30; when all are taken the shot is dropped. The gun x
		// offset is mirrored for an unflipped turret.
		for (int i = 0; i < 30; i++)
		{
			if (GameConstants.bullets[i] == null)
			{
				GameConstants.bullets[i] = new Bullet(x + (flipped ? gunOffsetX : -gunOffsetX), y + gunOffsetY, type, flipped, weaponMode, fireState);
				GameConstants.bulletCount++;

				break;
			}
		}
	}

	public int					 x, y;
	public byte	bodyWidth,
							 bodyHeight;
	public byte gunOffsetX, gunOffsetY;
	public byte  cooldown;
	public byte         turnDelay,  fireTimer,
							 fireDelay;
	public int                              speed;
	public boolean                       flipped;
	public byte             state,
									  type,
							 blinkTimer,
						     deathFrame;

	public short health;
	public byte weaponMode;
}
