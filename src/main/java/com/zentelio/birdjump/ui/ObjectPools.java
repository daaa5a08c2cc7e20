/*
 * Recycles game objects through static singly linked free lists, one per type, each headed by a
 * static field. Obtaining pops the head. Releasing pushes onto the head, so the last object
 * released is the next one handed out. Nothing locks these lists, so all calls must come from one
 * thread. Nothing checks for duplicates, so each object must be released only once while it is out
 * of use.
 */
package com.zentelio.birdjump.ui;

import com.zentelio.birdjump.entity.BackgroundCloud;
import com.zentelio.birdjump.entity.Balloon;
import com.zentelio.birdjump.entity.Bat;
import com.zentelio.birdjump.entity.Bee;
import com.zentelio.birdjump.entity.Bird;
import com.zentelio.birdjump.entity.BouncePlatform;
import com.zentelio.birdjump.entity.BrokenPlatform;
import com.zentelio.birdjump.entity.Cloud;
import com.zentelio.birdjump.entity.Coin;
import com.zentelio.birdjump.entity.Enemy;
import com.zentelio.birdjump.entity.Flyer;
import com.zentelio.birdjump.entity.Ghost;
import com.zentelio.birdjump.entity.MovingPlatform2;
import com.zentelio.birdjump.entity.MovingPlatform;
import com.zentelio.birdjump.entity.Orc;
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
	/**
	 * Head of the free MovingPlatform list, null when empty; every pool field works the same way.
	 */
	private static MovingPlatform movingPlatformPool;
	private static BouncePlatform bouncePlatformPool;
	private static SlidingPlatform slidingPlatformPool;
	private static MovingPlatform2 movingPlatform2Pool;
	private static BrokenPlatform brokenPlatformPool;
	private static Enemy enemyPool;
	private static Worm wormPool;
	private static Cloud cloudPool;
	private static Ghost ghostPool;
	private static Flyer flyerPool;
	private static Bat batPool;
	private static Orc orcPool;
	private static Bee beePool;
	private static Spring springPool;
	private static Platform platformPool;
	private static Balloon balloonPool;
	private static Coin coinPool;
	private static Bird birdPool;
	private static BackgroundCloud backgroundCloudPool;
	private static Star starPool;

	public static MovingPlatform obtainMovingPlatform(float x, float y)
	{
		// With an empty list a new object is built at (x, y) and reset is not called, so the
		// constructor must leave it ready. From the list, next is cleared so the caller holds no
		// link into the free list.
		MovingPlatform item = movingPlatformPool;
		if (item == null)
		{
			return new MovingPlatform(x, y);
		}
		movingPlatformPool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(MovingPlatform item)
	{
		// Other state stays as it was until the next obtain resets it. Releasing an object twice
		// links it to itself, and the list then loops or hands one object to two users.
		item.next = movingPlatformPool;
		movingPlatformPool = item;
	}

	public static BouncePlatform obtainBouncePlatform(float x, float y)
	{
		BouncePlatform item = bouncePlatformPool;
		if (item == null)
		{
			return new BouncePlatform(x, y);
		}
		bouncePlatformPool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(BouncePlatform item)
	{
		item.next = bouncePlatformPool;
		bouncePlatformPool = item;
	}

	public static SlidingPlatform obtainSlidingPlatform(float x, float y)
	{
		SlidingPlatform item = slidingPlatformPool;
		if (item == null)
		{
			return new SlidingPlatform(x, y);
		}
		slidingPlatformPool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(SlidingPlatform item)
	{
		item.next = slidingPlatformPool;
		slidingPlatformPool = item;
	}

	public static MovingPlatform2 obtainMovingPlatform2(float x, float y)
	{
		MovingPlatform2 item = movingPlatform2Pool;
		if (item == null)
		{
			return new MovingPlatform2(x, y);
		}
		movingPlatform2Pool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(MovingPlatform2 item)
	{
		item.next = movingPlatform2Pool;
		movingPlatform2Pool = item;
	}

	public static BrokenPlatform obtainBrokenPlatform(float x, float y)
	{
		BrokenPlatform item = brokenPlatformPool;
		if (item == null)
		{
			return new BrokenPlatform(x, y);
		}
		brokenPlatformPool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(BrokenPlatform item)
	{
		item.next = brokenPlatformPool;
		brokenPlatformPool = item;
	}

	public static Enemy obtainEnemy(float x, float y)
	{
		Enemy item = enemyPool;
		if (item == null)
		{
			return new Enemy(x, y);
		}
		enemyPool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Enemy item)
	{
		item.next = enemyPool;
		enemyPool = item;
	}

	public static Worm obtainWorm(float x, float y)
	{
		Worm item = wormPool;
		if (item == null)
		{
			return new Worm(x, y);
		}
		wormPool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Worm item)
	{
		item.next = wormPool;
		wormPool = item;
	}

	public static Cloud obtainCloud(float x, float y)
	{
		Cloud item = cloudPool;
		if (item == null)
		{
			return new Cloud(x, y);
		}
		cloudPool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Cloud item)
	{
		item.next = cloudPool;
		cloudPool = item;
	}

	public static Ghost obtainGhost(float x, float y)
	{
		Ghost item = ghostPool;
		if (item == null)
		{
			return new Ghost(x, y);
		}
		ghostPool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Ghost item)
	{
		item.next = ghostPool;
		ghostPool = item;
	}

	public static Flyer obtainFlyer(float x, float y)
	{
		Flyer item = flyerPool;
		if (item == null)
		{
			return new Flyer(x, y);
		}
		flyerPool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Flyer item)
	{
		item.next = flyerPool;
		flyerPool = item;
	}

	public static Bat obtainBat(float x, float y)
	{
		Bat item = batPool;
		if (item == null)
		{
			return new Bat(x, y);
		}
		batPool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Bat item)
	{
		item.next = batPool;
		batPool = item;
	}

	public static Orc obtainOrc(float x, float y)
	{
		Orc item = orcPool;
		if (item == null)
		{
			// A new Orc is placed by its own constructor, which calls reset.
			return new Orc(x, y);
		}
		orcPool = item.next;
		item.next = null;
		// Orc.reset zeroes velocity and clears launched, so an Orc that was falling comes back
		// still.
		item.reset(x, y);
		return item;
	}

	public static void release(Orc item)
	{
		item.next = orcPool;
		orcPool = item;
	}

	public static Bee obtainBee(float x, float y)
	{
		Bee item = beePool;
		if (item == null)
		{
			return new Bee(x, y);
		}
		beePool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Bee item)
	{
		item.next = beePool;
		beePool = item;
	}

	public static Spring obtainSpring(float x, float y)
	{
		Spring item = springPool;
		if (item == null)
		{
			return new Spring(x, y);
		}
		springPool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Spring item)
	{
		item.next = springPool;
		springPool = item;
	}

	public static Platform obtainPlatform(float x, float y)
	{
		Platform item = platformPool;
		if (item == null)
		{
			return new Platform(x, y);
		}
		platformPool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Platform item)
	{
		item.next = platformPool;
		platformPool = item;
	}

	public static Balloon obtainBalloon(float x, float y)
	{
		Balloon item = balloonPool;
		if (item == null)
		{
			return new Balloon(x, y);
		}
		balloonPool = item.next;
		item.next = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Balloon item)
	{
		// LevelManager drops its current balloon once it reports released.
		item.released = true;
		item.next = balloonPool;
		balloonPool = item;
	}

	public static Coin obtainCoin(float x, float y)
	{
		Coin item = coinPool;
		if (item == null)
		{
			// A new Coin gets (x, y) from its constructor; only reused coins go through the lines
			// below.
			return new Coin(x, y);
		}
		coinPool = item.next;
		item.next = null;
		// Coin has no reset: its position, bounds and collected flag are re-armed here.
		item.position.set(x, y);
		// The bounds corner sits 23 units before the position on both axes, so it moves with it.
		item.bounds.x = x - 23;
		item.bounds.y = y - 23;
		// Without this a reused coin would still count as collected.
		item.collected = false;
		return item;
	}

	public static void release(Coin item)
	{
		item.next = coinPool;
		coinPool = item;
	}

	public static Bird obtainBird(float x, float y)
	{
		Bird item = birdPool;
		if (item == null)
		{
			return new Bird(x, y);
		}
		// Birds are chained through partner, not next, so a pooled Bird's partner points at the
		// next free Bird and is cleared on obtain.
		birdPool = item.partner;
		item.partner = null;
		item.reset(x, y);
		return item;
	}

	public static void release(Bird item)
	{
		// LevelManager drops its current bird once it reports released.
		item.released = true;
		// The pushed Bird's partner now points at the previous head, so it no longer refers to any
		// partner it had in play.
		item.partner = birdPool;
		birdPool = item;
	}

	public static BackgroundCloud obtainBackgroundCloud(float y)
	{
		BackgroundCloud item = backgroundCloudPool;
		if (item == null)
		{
			// A new cloud gets position (0, y) from its constructor, the same as a reused one.
			return new BackgroundCloud(y);
		}
		backgroundCloudPool = item.next;
		item.next = null;
		// Only the position is set back, with x at 0; region, width and height keep their last
		// values, so a caller that needs others must set them.
		item.position.set(0, y);
		return item;
	}

	public static void release(BackgroundCloud item)
	{
		item.next = backgroundCloudPool;
		backgroundCloudPool = item;
	}

	/**
	 * A star, spawned.
	 */
	public static Star obtainStar()
	{
		// Star takes no arguments here; spawn sets it up instead.
		Star item = starPool;
		if (item == null)
		{
			// Unlike the other types, a new Star still goes through spawn, so both paths leave it
			// spawned.
			item = new Star();
		}
		else
		{
			starPool = item.next;
			item.next = null;
		}
		item.spawn();
		return item;
	}

	public static void recycle(Star item)
	{
		// Named recycle rather than release, and unlike Balloon and Bird it sets no flag.
		item.next = starPool;
		starPool = item;
	}

	public static void clearPools()
	{
		// Drops every list so pooled objects can be collected; objects still in use stay valid and
		// can be released into the emptied lists.
		movingPlatformPool = null;
		bouncePlatformPool = null;
		slidingPlatformPool = null;
		movingPlatform2Pool = null;
		brokenPlatformPool = null;
		enemyPool = null;
		wormPool = null;
		cloudPool = null;
		ghostPool = null;
		flyerPool = null;
		batPool = null;
		orcPool = null;
		beePool = null;
		springPool = null;
		platformPool = null;
		balloonPool = null;
		coinPool = null;
		birdPool = null;
		backgroundCloudPool = null;
		starPool = null;
	}
}
