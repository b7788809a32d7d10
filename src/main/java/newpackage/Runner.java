/*
 * Starts the game by creating the canvas, showing it and running it on its own thread; pausing
 * while state is 2 moves state to 6.
 */
package newpackage;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Runner extends MIDlet
{
    private GameCanvas view; //game's canvas
    public boolean gamestart;
    
    public void startApp(){
        try{
  // The gamestart flag stops a later resume from building a second canvas and thread.
  if(!gamestart){
  view = new GameCanvas(this);
  Display.getDisplay(this).setCurrent(view);
  Thread thread = new Thread(view);
  thread.start();
  gamestart = true;
  }
        }catch(Exception e){}}
    protected void pauseApp(){
    try{
        if(GameState.state == 2){
        GameState.state = 6;}
        }catch(Exception e){}}
    protected void destroyApp(boolean unconditional){
    
    }
}
