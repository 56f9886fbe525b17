/*
 * A Robocode robot that locks its radar on one opponent and fires with one of two guns in turn. It
 * moves along a back-and-forth direction, with turns near the walls. run() lets the gun and radar
 * turn apart from the body and keeps issuing scans. Each onScannedRobot call then does several
 * jobs: it re-aims the radar, moves, chooses a gun, smooths against walls, reacts to the enemy's
 * energy drops, and logs positions under nbPositions. The two hit handlers flip direction, and the
 * next scan's setAhead and wall turns act on that flip.
 */
package cyraro.mini;

import java.awt.Color;
import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.HitWallEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Exode extends AdvancedRobot
{

	
	/**
	 * Last predicted aim point, drawn by onPaint; it stays at 0,0 until the predictive gun fires
	 * once.
	 */
	double xDecide = 0;
	double yDecide = 0;
	
	/**
	 * Shot counts for the predictive gun (gun1) and the direct gun (gun2); they are static, so all
	 * instances of the class share them.
	 */
	static int gun1 = 0;
	static int gun2 = 0;
	static boolean gun1B = true;
	static boolean gun2B = false;
		
	/**
	 * Battlefield size, read on the first scan and then used to clamp the aim point and to detect
	 * walls.
	 */
	double BFx = 0;
	double BFy = 0;
	/**
	 * Either 1 or -1, multiplying setAhead and every wall turn.
	 */
	int direction = 1;
	
	/**
	 * Enemy energy at the previous scan, so a drop between scans can be measured.
	 */
	double energieE = 0;
	
	int ticks = 0;
	
	boolean procheMur = false;
	
	double power = 1.5;
	
	/**
	 * Each scan writes one slot and advances nbPositions, so the index must stay below 10000.
	 */
	double [] ennemiX = new double[10000];
	double [] ennemiY = new double[10000];
	
	double [] moiX = new double[10000];
	double [] moiY = new double[10000];
	
	int nbPositions = 0;

	public void run()
	{
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setAdjustRadarForRobotTurn(true);	
		// Spins the radar until the first scan; onScannedRobot then replaces this with a narrow
		// turn that keeps the lock.
		turnRadarRightRadians(Double.POSITIVE_INFINITY);
		
		while(true) 
		{ 
			
			// Each scan() ends a turn, so the pending set* commands run on every loop.
			scan(); 
		
		} 
			
		
	}

	public void onScannedRobot(ScannedRobotEvent e)
	{
	    
	    if (BFx == 0 | BFy == 0)
	    {
	    	BFx = getBattleFieldWidth();
		    BFy = getBattleFieldHeight();	
	    }
	    
		//FAIS L'INITIALISATION DU RADAR
		double radarTurn =
				// ---> ANGLE TOTAL CENTRE CHAR/ENNEMI <---
				getHeadingRadians() + e.getBearingRadians()
				// ---> ANGLE DE DEPART DU RADAR, MAINTENANT ON LE REMET DANS NOTRE REFERENTIEL <---
				- getRadarHeadingRadians();

		// ON UTILISE LA FONCTION NORMALRELATIVEANGLE <---
		setTurnRadarRightRadians(Utils.normalRelativeAngle(radarTurn));
		
		procheMur = false;
		
		setAhead(100*direction);
	    
		double absoluteBearing = getHeadingRadians() + e.getBearingRadians();
		
		

		// At 3 energy or less no gun fires, but movement still runs.
		if (getEnergy() > 3)
		{
		//RENTRE L'UNITE DE FEU
		 
		 power = (300/e.getDistance()) + 1; 
		 
		 
		 //SI LES DEUX CANONS SONT EQUILIBRES
		 if (nbPositions != 0 & gun1 <= gun2)
		 {
		 	
		 	
		 	//SI LE CANON A FINI DE TOURNER
		 	if (getGunTurnRemaining() == 0)
			{
				//CALCUL DU TEMPS DE PROPAGATION
	    		 int temps = (int) Math.round(getBulletTravelTime(e.getDistance(), Math.min(power, Rules.MAX_BULLET_POWER)));
	    		 
	    		 
	    		 //CALCUL DE LA DISTANCE AVANT/ARRIERE
	    		 double distanceAvant = 0;
	    		 double distanceDerriere = 0;
    	    	
    		    	double velociteDerriere = e.getVelocity();
    		    	double velociteAvant = velociteDerriere;

	    		 // Lets the enemy speed up by 1 per tick in each direction, capped at plus or
	    		 // minus 8; from 0 over 28 ticks, both speeds reach their cap after 8.
	    		 for (int t =0; t < temps; t ++)
	    		 {
	    		 	
	    			 if (velociteDerriere > -Rules.MAX_VELOCITY)
	    			 	velociteDerriere -= 1;
	    			 if (velociteAvant < Rules.MAX_VELOCITY)
	    			 	velociteAvant += 1;
	    			 
	    			 
	    			 distanceDerriere += velociteDerriere;
	    			 distanceAvant += velociteAvant;
	    			 
	    		 }
	    		 
	    		 
	    		 
	    		 //CALCUL DE LA DISTANCE PARCOURUE
	    		 double deplacement = velociteDerriere + Math.random()*(velociteAvant - velociteDerriere +1);
	    		 
	    		 // Half the time the chosen speed is halved.
	    		 if (Math.random()*10 >= 5)
	    			 deplacement /= 2;
	    		 
	    		
	    		 
	    		 if (velociteAvant > 100)
	    			 deplacement = velociteAvant + 1;
	    		 
	    		 
	    		
	    		 //CALCUL DU POINT VISE
	    		 xDecide = (ennemiX[nbPositions -1] + deplacement*Math.sin(absoluteBearing)*temps);
    		 	 yDecide = ennemiY[nbPositions -1] + deplacement*Math.cos(absoluteBearing)*temps;
    		 	 
    		 	 //VERIFICATION QUE LE POINT N'EST PAS HORS DU TERRAIN
    		  	 if (xDecide > BFx)
	            	xDecide = BFx ;
	            else if (xDecide < 0)
	            	xDecide = 0;
	            
	            
	            
	             if (yDecide > BFy)
		             yDecide = BFy;
		         else if (yDecide < 0)
		             yDecide = 0;
    		 	 
    		 	
    		 	 double theta = 0;

	    		 out.println("Avant : " + distanceAvant);
	    		 out.println("Arriere : " + distanceDerriere);
	    		 out.println("Deplacement : " + deplacement);
	    	
			     out.println("JE VAIS TIRER A : " + xDecide + ", " + yDecide);
						
			 	
			 	
			 	//ORIENTATION DU CANON VERS LE POINT VISE
			 	theta = Utils.normalAbsoluteAngle(Math.atan2(xDecide - getX(), yDecide - getY()));				
			 	setTurnGunRightRadians(Utils.normalRelativeAngle(theta - getGunHeadingRadians()));
	            
	            out.println(e.getDistance());
	            
			 	//TIRE LE TIR
	            setFire(power); 
	         	
	         	gun1B = true;
	         	gun2B = false;
	         	
	         	
	         
			 	gun1 += 1;
			}
			
				
		 }
		 
		 //SINON TIRE LE CLASSIQUE
		 else
		 {
			 // The direct gun fires at the current bearing with fixed power 2.5, and each shot
			 // moves gun2 ahead so the predictive gun takes the next turn.
			 setTurnGunRightRadians(Utils.normalRelativeAngle(absoluteBearing - getGunHeadingRadians()));
		 
			 setFire(2.5);
			 
			 //MISE A JOUR DU COMPTEUR
			 gun1B = true;
			 gun2B = false;
			 gun2 += 1;
		 }
	 		
		}
		
		
		
		
	
  	
  	
  	// Random top speed in [6, 8) while smoothing along a wall.
  	double velocitee = Math.random()*2 + 6;
  	
  	// Wall smoothing starts within 100 px of an edge. The turn is (100 - gap)/3, so a 40 px gap
  	// gives 20 degrees.
  	if (getX() + 100 > BFx)
  	{
  		int directionTourner = -1;
  		
  		// The turn sign depends on which half of the compass the heading is in, so it bends away
  		// from this wall.
  		if (getHeading() <= 90 || getHeading() >= 270)
        	directionTourner = 1;
         
        
        if (getHeading() > 90 && getHeading() < 270)
        	directionTourner = -1;
		
        setTurnLeft((100.0- (BFx - getX()))/3*directionTourner*direction);
        
  		setMaxVelocity(velocitee);
  		
  		procheMur = true;
  	
  	}
  	else if (getX() - 100 < 0)
  	{
	    int directionTourner = -1;
	    
	    if (getHeading() <= 270 && getHeading() >=90)
	        	directionTourner = 1;
	        
	   if (getHeading() > 270 || getHeading() < 90)
	       directionTourner = -1;
  		
  		setTurnLeft( (100 - getX())/3*directionTourner *direction   );
  		
  		setMaxVelocity(velocitee);
  		
  		procheMur = true;
  		
  	}
  	
  	if (getY() + 100 > BFy)
  	{  		
	  		int directionTourner = 1;
	  		
	  		if (getHeading() <= 360 && getHeading() >= 180)
	        	directionTourner = 1;
	         
	        if (getHeading() < 180)
	        	directionTourner = -1;
    		
            setTurnLeft(((100 - (BFy - getY()))/3*directionTourner*direction) );
            
      		setMaxVelocity(velocitee);
      		
      		procheMur = true;
  		
  	}
  	else if (getY() - 100 < 0)
  	{
  	  		    int directionTourner = -1;
		  		
		  		if (getHeading() <= 178)
		        	directionTourner = 1;
		         
            
            setTurnLeft(((100 - getY())/3*directionTourner*direction)    );
            
      		setMaxVelocity(velocitee);
      		
      		procheMur = true;
      		
  	}
  	
  	// Turning left by (own heading - enemy heading - 1.5) leaves the heading at the enemy heading
  	// plus 1.5 rad, roughly across the enemy's path.
  	if (procheMur == false && getTurnRemainingRadians() == 0)
  			setTurnLeftRadians( getHeadingRadians() - e.getHeadingRadians() - 1.5);
	 
  
		
	 // Any energy change between 1 and 3 is taken as an enemy shot.
	 if (Math.abs(e.getEnergy() - energieE) >= 1 && Math.abs(e.getEnergy() - energieE) <= 3)
	 {
		 
			 if (Math.random()*4 >= 10)
				 setMaxVelocity(Rules.MAX_VELOCITY);
			 else
			 {
				 // One time in five, away from walls, the direction flips; the top speed is then
				 // random below 8.
				 if (Math.random() * 5 >= 4 && procheMur == false)
						  direction = -direction;
				 setMaxVelocity(Math.random() * 8);
			 }
		 
	 
	 }
	 
	 
	 // Enemy position is this robot's position plus the distance along the absolute bearing.
	 ennemiX[nbPositions] = getX() + e.getDistance()*Math.sin(absoluteBearing);
	 ennemiY[nbPositions] = getY() + e.getDistance()*Math.cos(absoluteBearing);
	 
	 moiX[nbPositions] = getX();
	 moiY[nbPositions] = getY();
	 nbPositions +=1;
    
	 energieE = e.getEnergy();	
	 ticks ++;
	 
	 
	
		
	
	}
	
	public void onHitByBullet(HitByBulletEvent e)
	{
		//CHANGER le sens du déplacement
		direction = -direction;
	}
	public void onHitWall(HitWallEvent e)
	{
		direction = -direction;		
	}
	
	public static double getBulletTravelTime(double distanceToEnemy, double bulletPower) {
		// Bullet speed is 20 - 3*power, and ceil rounds up; at 400 px and power 1.75 the speed is
		// 14.75, which gives 28 ticks.
		return Math.ceil(distanceToEnemy/(20 - 3*bulletPower));
	}
	
	public void onPaint(Graphics2D g) 
    { 
              g.setColor(Color.RED); 
              // Draws a 10 by 10 square whose top-left corner sits at the aim point.
              g.fillRect((int) Math.round(xDecide), (int) Math.round(yDecide), 10, 10); 
    } 

	
	
	

}
