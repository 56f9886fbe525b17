package cyraro.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;

public class ExodeTest
{
	private static final Pattern AIM = Pattern.compile("JE VAIS TIRER A : (\\S+), (\\S+)");

	private static RobocodeEngine engine;
	private static Battle sittingDuck;
	private static Battle tracker;

	/**
	 * What Robocode reports of Exode, robot 0, in one battle on an 800x600 field.
	 */
	static class Battle extends BattleAdaptor
	{
		BattleResults results;
		Set<Integer> directShots = new HashSet<Integer>();
		Set<Integer> predictiveShots = new HashSet<Integer>();
		boolean forward = false;
		boolean backward = false;
		List<double[]> aims = new ArrayList<double[]>();

		Battle(String opponent, int rounds)
		{
			engine.addBattleListener(this);
			engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
					engine.getLocalRepository("cyraro.mini.Exode*," + opponent)), true);
			engine.removeBattleListener(this);
		}

		public void onTurnEnded(TurnEndedEvent e)
		{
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

	@Test
	public void bulletAndWallHitsReverseTheDirection()
	{
		Exode exode = new Exode();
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
		assertEquals(red, view.getRGB(40, 21));
		assertEquals(red, view.getRGB(49, 30));
		assertFalse(red == view.getRGB(39, 21) || red == view.getRGB(40, 20));
		assertFalse(red == view.getRGB(50, 30) || red == view.getRGB(49, 31));
	}

	@Test
	public void bulletTravelTimeRoundsUp()
	{
		assertEquals(26.0, Exode.getBulletTravelTime(400, 1.5), 0);
	}
}
