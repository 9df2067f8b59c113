/*
 * Plays sound effects on a polling thread: the Class constructor creates five WAV players from
 * resources found through the given class and starts a thread that runs run, and callers ask for a
 * sound by writing a code into play, which the loop checks every 50 ms. The other constructors
 * only pass their arguments to Thread and load no players.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class AudioPlay extends Thread {
	 private Player overPlayer;
	 private Player box1Player;
	 private Player box2Player;
	 private Player box3Player;
	 private Player box4Player;
	 /**
	  * Shared with the game thread, which writes codes that the loop reads; volatile makes each
	  * write visible to the loop, and -1 means nothing is pending.
	  */
	 public volatile int play = -1;
	 
	 public AudioPlay(Class c)
	 {	
		try
		{
			overPlayer = Manager.createPlayer(c.getResourceAsStream("/audio/over.wav"), "audio/x-wav");
			box1Player = Manager.createPlayer(c.getResourceAsStream("/audio/box1.wav"), "audio/x-wav");
			box2Player = Manager.createPlayer(c.getResourceAsStream("/audio/box2.wav"), "audio/x-wav");
			box3Player = Manager.createPlayer(c.getResourceAsStream("/audio/box3.wav"), "audio/x-wav");
			box4Player = Manager.createPlayer(c.getResourceAsStream("/audio/box4.wav"), "audio/x-wav");
		}
		catch(Exception e){}
		new Thread (this).start();
	 }
	 public AudioPlay(String name)
	 {
		super(name);
	 }
	 public AudioPlay(Runnable target)
	 {
		super(target);
	 }
	 public AudioPlay(Runnable target, String name)
	 {
		super(target, name);
	 }
	 public void run() 
	 {
		 while(true)
		 {
			 try
			 {
				 // 0 stops every player and 1 to 5 each start one; a code is reset to -1 before it is
				 // handled, so each sound starts once and a code set meanwhile is kept.
				 switch(play)
				 {
				 	case 0:
						play = -1;
						overPlayer.stop();
						box1Player.stop();
						box2Player.stop();
						box3Player.stop();
						box4Player.stop();
				 		break;
				 	case 1:
						play = -1;
				 		box1Player.start();
				 		break;
				 	case 2:
						play = -1;
				 		box2Player.start();
				 		break;
				 	case 3:
						play = -1;
				 		box3Player.start();
				 		break;
				 	case 4:
						play = -1;
				 		box4Player.start();
				 		break;
				 	case 5:
						play = -1;
				 		overPlayer.start();
				 		break;
				 }
				 sleep(50);
			 }
			 catch(Exception e){}
		 }
	 }
}
