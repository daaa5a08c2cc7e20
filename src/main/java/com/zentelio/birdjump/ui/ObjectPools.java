package com.zentelio.birdjump.ui;

import com.zentelio.birdjump.entity.Balloon;
import com.zentelio.birdjump.entity.Bat;
import com.zentelio.birdjump.entity.Bee;
import com.zentelio.birdjump.entity.Bird;
import com.zentelio.birdjump.entity.BouncePlatform;
import com.zentelio.birdjump.entity.BrokenPlatform;
import com.zentelio.birdjump.entity.Cloud;
import com.zentelio.birdjump.entity.Coin;
import com.zentelio.birdjump.entity.Enemy;
import com.zentelio.birdjump.entity.Enemy2;
import com.zentelio.birdjump.entity.Flyer;
import com.zentelio.birdjump.entity.Ghost;
import com.zentelio.birdjump.entity.MotionState;
import com.zentelio.birdjump.entity.MovingPlatform;
import com.zentelio.birdjump.entity.MovingPlatform2;
import com.zentelio.birdjump.entity.Platform;
import com.zentelio.birdjump.entity.SlidingPlatform;
import com.zentelio.birdjump.entity.Spring;
import com.zentelio.birdjump.entity.Star;
import com.zentelio.birdjump.entity.Worm;

/**
 * Free lists of the game's objects, linked through each object's own next field (a Bird's
 * partner). An obtain takes one from its list, or makes one, and resets it at (x, y); a release
 * puts one back.
 */
public final class ObjectPools
{
	private static MovingPlatform dots;
	private static BouncePlatform arrows;
	private static SlidingPlatform worms;
	private static MovingPlatform2 flames;
	private static BrokenPlatform monsters;
	private static Enemy clouds;
	private static Worm texts;
	private static Cloud rocks;
	private static Ghost ropes;
	private static Flyer stars;
	private static Bat blocks;
	private static Enemy2 rings;
	private static Bee bombs;
	private static Spring lightBulbs;
	private static Platform balls;
	private static Balloon balloons;
	private static Coin birds;
	private static Bird bullets;
	private static MotionState lights;
	private static Star ks;

	public static MovingPlatform obtainDot(float x, float y)
	{
		MovingPlatform item = dots;
		if (item == null)
		{
			return new MovingPlatform(x, y);
		}
		dots = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(MovingPlatform item)
	{
		item.next = dots;
		dots = item;
	}

	public static BouncePlatform obtainArrow(float x, float y)
	{
		BouncePlatform item = arrows;
		if (item == null)
		{
			return new BouncePlatform(x, y);
		}
		arrows = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(BouncePlatform item)
	{
		item.next = arrows;
		arrows = item;
	}

	public static SlidingPlatform obtainWorm(float x, float y)
	{
		SlidingPlatform item = worms;
		if (item == null)
		{
			return new SlidingPlatform(x, y);
		}
		worms = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(SlidingPlatform item)
	{
		item.next = worms;
		worms = item;
	}

	public static MovingPlatform2 obtainFlame(float x, float y)
	{
		MovingPlatform2 item = flames;
		if (item == null)
		{
			return new MovingPlatform2(x, y);
		}
		flames = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(MovingPlatform2 item)
	{
		item.next = flames;
		flames = item;
	}

	public static BrokenPlatform obtainMonster(float x, float y)
	{
		BrokenPlatform item = monsters;
		if (item == null)
		{
			return new BrokenPlatform(x, y);
		}
		monsters = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(BrokenPlatform item)
	{
		item.next = monsters;
		monsters = item;
	}

	public static Enemy obtainCloud(float x, float y)
	{
		Enemy item = clouds;
		if (item == null)
		{
			return new Enemy(x, y);
		}
		clouds = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Enemy item)
	{
		item.next = clouds;
		clouds = item;
	}

	public static Worm obtainText(float x, float y)
	{
		Worm item = texts;
		if (item == null)
		{
			return new Worm(x, y);
		}
		texts = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Worm item)
	{
		item.next = texts;
		texts = item;
	}

	public static Cloud obtainRock(float x, float y)
	{
		Cloud item = rocks;
		if (item == null)
		{
			return new Cloud(x, y);
		}
		rocks = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Cloud item)
	{
		item.next = rocks;
		rocks = item;
	}

	public static Ghost obtainRope(float x, float y)
	{
		Ghost item = ropes;
		if (item == null)
		{
			return new Ghost(x, y);
		}
		ropes = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Ghost item)
	{
		item.next = ropes;
		ropes = item;
	}

	public static Flyer obtainStar(float x, float y)
	{
		Flyer item = stars;
		if (item == null)
		{
			return new Flyer(x, y);
		}
		stars = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Flyer item)
	{
		item.next = stars;
		stars = item;
	}

	public static Bat obtainBlock(float x, float y)
	{
		Bat item = blocks;
		if (item == null)
		{
			return new Bat(x, y);
		}
		blocks = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Bat item)
	{
		item.next = blocks;
		blocks = item;
	}

	public static Enemy2 obtainRing(float x, float y)
	{
		Enemy2 item = rings;
		if (item == null)
		{
			return new Enemy2(x, y);
		}
		rings = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Enemy2 item)
	{
		item.next = rings;
		rings = item;
	}

	public static Bee obtainBomb(float x, float y)
	{
		Bee item = bombs;
		if (item == null)
		{
			return new Bee(x, y);
		}
		bombs = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Bee item)
	{
		item.next = bombs;
		bombs = item;
	}

	public static Spring obtainLightBulb(float x, float y)
	{
		Spring item = lightBulbs;
		if (item == null)
		{
			return new Spring(x, y);
		}
		lightBulbs = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Spring item)
	{
		item.next = lightBulbs;
		lightBulbs = item;
	}

	public static Platform obtainBall(float x, float y)
	{
		Platform item = balls;
		if (item == null)
		{
			return new Platform(x, y);
		}
		balls = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Platform item)
	{
		item.next = balls;
		balls = item;
	}

	public static Balloon obtainBalloon(float x, float y)
	{
		Balloon item = balloons;
		if (item == null)
		{
			return new Balloon(x, y);
		}
		balloons = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Balloon item)
	{
		// LevelManager drops its current balloon once it reports released.
		item.released = true;
		item.next = balloons;
		balloons = item;
	}

	public static Coin obtainBird(float x, float y)
	{
		Coin item = birds;
		if (item == null)
		{
			return new Coin(x, y);
		}
		birds = item.next;
		item.next = null;
		// Coin has no reset: its position, bounds and collected flag are re-armed here.
		item.position.set(x, y);
		item.bounds.x = x - 23;
		item.bounds.y = y - 23;
		item.collected = false;
		return item;
	}

	public static void release(Coin item)
	{
		item.next = birds;
		birds = item;
	}

	public static Bird obtainBullet(float x, float y)
	{
		Bird item = bullets;
		if (item == null)
		{
			return new Bird(x, y);
		}
		bullets = item.partner;
		item.partner = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Bird item)
	{
		// LevelManager drops its current bird once it reports released.
		item.released = true;
		item.partner = bullets;
		bullets = item;
	}

	public static MotionState obtainLight(float y)
	{
		MotionState item = lights;
		if (item == null)
		{
			return new MotionState(y);
		}
		lights = item.next;
		item.next = null;
		item.velocity.set(0, y);
		return item;
	}

	public static void release(MotionState item)
	{
		item.next = lights;
		lights = item;
	}

	/**
	 * A star, spawned.
	 */
	public static Star obtainK()
	{
		Star item = ks;
		if (item == null)
		{
			item = new Star();
		}
		else
		{
			ks = item.next;
			item.next = null;
		}
		item.spawn();
		return item;
	}

	public static void recycle(Star item)
	{
		item.next = ks;
		ks = item;
	}

	public static void clearPools()
	{
		dots = null;
		arrows = null;
		worms = null;
		flames = null;
		monsters = null;
		clouds = null;
		texts = null;
		rocks = null;
		ropes = null;
		stars = null;
		blocks = null;
		rings = null;
		bombs = null;
		lightBulbs = null;
		balls = null;
		balloons = null;
		birds = null;
		bullets = null;
		lights = null;
		ks = null;
	}
}
