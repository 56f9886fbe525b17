/*
 * Checks the Exode robot in two ways: in real Robocode battles, and by calling its handlers
 * directly. Before any test, fight runs two three-round battles on one shared engine, against
 * SittingDuck and Tracker. A Battle listener records what each battle shows of Exode, and the
 * battle tests only read those records. The other tests build an Exode on a dynamic proxy peer
 * whose getters read the state map, send it scan, hit or paint events, and check the recorded peer
 * calls or the fields it sets.
 */
package cyraro.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.ScannedRobotEvent;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

public class ExodeTest
{
	/**
	 * Matches the aim line Exode prints; each group is a run of non-whitespace that is parsed as a
	 * double, so the line must keep exactly this text.
	 */
	private static final Pattern AIM = Pattern.compile("JE VAIS TIRER A : (\\S+), (\\S+)");

	/**
	 * Created in fight before either Battle, because the Battle constructor uses it at once.
	 */
	private static RobocodeEngine engine;
	private static Battle sittingDuck;
	private static Battle tracker;

	/**
	 * What Robocode reports of Exode, robot 0, in one battle on an 800x600 field.
	 */
	static class Battle extends BattleAdaptor
	{
		/**
		 * Exode's entry from getIndexedResults, filled by onBattleCompleted.
		 */
		BattleResults results;
		/**
		 * Bullet ids, so a bullet seen on many turns is counted once.
		 */
		Set<Integer> directShots = new HashSet<Integer>();
		Set<Integer> predictiveShots = new HashSet<Integer>();
		/**
		 * Set once Exode's velocity reaches 1 forward or -1 backward on any turn, and never
		 * cleared.
		 */
		boolean forward = false;
		boolean backward = false;
		List<double[]> aims = new ArrayList<double[]>();

		Battle(String opponent, int rounds)
		{
			engine.addBattleListener(this);
			// The true argument makes runBattle block until the battle ends, so every field is
			// filled before the constructor returns.
			engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
					engine.getLocalRepository("cyraro.mini.Exode*," + opponent)), true);
			// Without this, the next battle would also report to this listener.
			engine.removeBattleListener(this);
		}

		public void onTurnEnded(TurnEndedEvent e)
		{
			// Index 0 is Exode only because the repository list names Exode before the opponent.
			IRobotSnapshot exode = e.getTurnSnapshot().getRobots()[0];
			forward |= exode.getVelocity() >= 1;
			backward |= exode.getVelocity() <= -1;
			Matcher aim = AIM.matcher(exode.getOutputStreamSnapshot());
			while (aim.find())
				aims.add(new double[] {Double.parseDouble(aim.group(1)), Double.parseDouble(aim.group(2))});
			for (IBulletSnapshot bullet : e.getTurnSnapshot().getBullets())
			{
				if (bullet.getOwnerIndex() == 0)
					(bullet.getPower() == 2.5 ? directShots : predictiveShots).add(bullet.getBulletId());
			}
		}

		public void onBattleCompleted(BattleCompletedEvent e)
		{
			results = e.getIndexedResults()[0];
		}
	}

	@BeforeClass
	public static void fight()
	{
		engine = new RobocodeEngine(new File(System.getProperty("user.dir")));
		sittingDuck = new Battle("sample.SittingDuck", 3);
		tracker = new Battle("sample.Tracker", 3);
	}

	@AfterClass
	public static void closeEngine()
	{
		engine.close();
	}

	@Test
	public void winsEveryRoundAgainstSittingDuck()
	{
		assertTrue(sittingDuck.results.getTeamLeaderName().startsWith("cyraro.mini.Exode"));
		assertEquals(3, sittingDuck.results.getFirsts());
		assertTrue(sittingDuck.results.getBulletDamage() > 0);
	}

	@Test
	public void bothGunsFireAndPredictedPointsStayOnTheField()
	{
		assertTrue(!tracker.directShots.isEmpty());
		assertTrue(!tracker.predictiveShots.isEmpty());
		assertFalse(tracker.aims.isEmpty());
		for (double[] aim : tracker.aims)
			assertTrue(aim[0] >= 0 && aim[0] <= 800 && aim[1] >= 0 && aim[1] <= 600);
	}

	@Test
	public void changesDirectionUnderFireAndWinsMostRounds()
	{
		assertTrue(tracker.forward && tracker.backward);
		assertTrue(tracker.results.getFirsts() >= 2);
	}

	/**
	 * An Exode at (400, 300) on an 800x600 field, heading north, whose peer answers the getters from
	 * state and keeps the arguments of the last call to each method in calls.
	 */
	private final Map<String, Double> state = new HashMap<String, Double>();
	private final Map<String, Object[]> calls = new HashMap<String, Object[]>();

	private Exode exodeInTheMiddle()
	{
		// Unset getters answer 0.0, so body and gun heading start at 0, which is north.
		state.put("getX", 400.0);
		state.put("getY", 300.0);
		state.put("getBattleFieldWidth", 800.0);
		state.put("getBattleFieldHeight", 600.0);
		state.put("getEnergy", 100.0);
		Exode exode = new Exode();
		// Sends the robot's printed output to a buffer that is never read.
		exode.setOut(new PrintStream(new ByteArrayOutputStream()));
		exode.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IAdvancedRobotPeer.class}, (proxy, method, args) ->
				{
					calls.put(method.getName(), args);
					Double value = state.get(method.getName());
					return method.getReturnType() == double.class ? (value == null ? 0.0 : value) : null;
				}));
		return exode;
	}

	@Test
	public void predictiveGunWaitsForTheGunAndLeadsAlongTheBearing()
	{
		Exode exode = exodeInTheMiddle();
		Exode.gun1 = 0;
		Exode.gun2 = 0;
		// Energy 100, bearing 0, distance 200, heading 0, velocity 0: a still enemy due north at
		// (400, 500).
		ScannedRobotEvent north = new ScannedRobotEvent("enemy", 100, 0, 200, 0, 0, false);
		exode.onScannedRobot(north);
		// The first scan only primes the robot; the assertions cover the next two scans.
		calls.clear();
		state.put("getGunTurnRemaining", -0.1);
		exode.onScannedRobot(north);
		assertFalse(calls.containsKey("setFire"));
		state.put("getGunTurnRemaining", 0.0);
		exode.onScannedRobot(north);
		assertTrue(calls.containsKey("setFire"));
		// The enemy is due north and not moving, so the predicted x stays at Exode's own 400.
		assertEquals(400, exode.xDecide, 1e-9);
	}

	@Test
	public void turnsAwayFromTheEnemyHeadingInRadians()
	{
		Exode exode = exodeInTheMiddle();
		state.put("getBodyHeading", 1.0);
		// Body heading 1.0 rad comes from state, and the enemy heading is 0.2 rad; the test
		// expects a body turn of 0.7.
		exode.onScannedRobot(new ScannedRobotEvent("enemy", 100, 0, 200, 0.2, 0, false));
		assertEquals(0.7, (Double) calls.get("setTurnBody")[0], 1e-9);
	}

	@Test
	public void bulletAndWallHitsReverseTheDirection()
	{
		Exode exode = new Exode();
		// Each hit negates direction, so two hits take it from -1 back to 1; no peer is needed.
		exode.onHitByBullet(null);
		assertEquals(-1, exode.direction);
		exode.onHitWall(null);
		assertEquals(1, exode.direction);
	}

	@Test
	public void paintsARedSquareAtTheAimedPoint()
	{
		Exode exode = new Exode();
		exode.xDecide = 40.4;
		exode.yDecide = 20.6;
		BufferedImage view = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		exode.onPaint(view.createGraphics());
		int red = Color.RED.getRGB();
		// Red fills 40..49 by 21..30: a 10x10 square whose corner is the aim point rounded, 40.4
		// to 40 and 20.6 to 21.
		assertEquals(red, view.getRGB(40, 21));
		assertEquals(red, view.getRGB(49, 30));
		assertFalse(red == view.getRGB(39, 21) || red == view.getRGB(40, 20));
		assertFalse(red == view.getRGB(50, 30) || red == view.getRGB(49, 31));
	}

	@Test
	public void bulletTravelTimeRoundsUp()
	{
		// Robocode bullet speed is 20 - 3 * 1.5 = 15.5, and 400 / 15.5 is about 25.8, which rounds
		// up to 26.
		assertEquals(26.0, Exode.getBulletTravelTime(400, 1.5), 0);
	}
}
