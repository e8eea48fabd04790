/*
 * Shows a form where the player types a name for a score entry, then records it through the host
 * screen. The constructor builds the form and makes it current at once; commandAction handles its
 * Back and OK commands, and show brings the same form back later.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameEntryForm implements CommandListener
{
    private BaseCanvas host;
    private GameHost midlet;
    private Form form;
    private TextField nameField;
    private Command saveCommand;
    private Command backCommand;
    /**
     * slot and index go unchanged to insertScore; slot also picks the message payload.
     */
    private byte slot = -1;
    private int index = 0;
    private String prompt = null;

    public NameEntryForm(final BaseCanvas host, final GameHost midlet, final byte slot, final int index) {
        this.host = host;
        this.form = new Form("");
        // Holds at most five characters, with no input constraints.
        this.nameField = new TextField("Name", (String)null, 5, 0);
        // Types 4 and 2 are the LCDUI OK and BACK command types that commandAction tests.
        this.saveCommand = new Command(((GameScreen)host).getText("SONC"), 4, 0);
        this.backCommand = new Command(((GameScreen)host).getText("SONR"), 2, 0);
        this.prompt = ((GameScreen)host).getText("NEM");
        this.form.append(this.nameField);
        ((Displayable)this.form).addCommand(this.backCommand);
        ((Displayable)this.form).addCommand(this.saveCommand);
        ((Displayable)this.form).setCommandListener((CommandListener)this);
        this.form.append(this.prompt);
        this.slot = slot;
        this.index = index;
        this.midlet = midlet;
        Display.getDisplay(midlet).setCurrent((Displayable)this.form);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // Any command clears nameFormShown first, including Back and rejected saves.
        GameScreen.nameFormShown = false;
        // Back only empties the field and the form stays on screen. OK saves only a name that,
        // trimmed, is not empty, is not "null" in any letter case and has no inner space; a
        // rejected name also leaves the form showing.
        if (command.getCommandType() == 2) {
            this.nameField.setString("");
        }
        else if (command.getCommandType() == 4 && !this.nameField.getString().trim().equals("") && !this.nameField.getString().trim().toLowerCase().equals("null") && this.nameField.getString().trim().indexOf(" ") < 0) {
            ((GameScreen)this.host).insertScore(this.nameField.getString().trim(), this.index, this.slot);
            // After the score is stored, the host gets a message whose payload depends on whether
            // slot is 2, then the display returns to the host screen.
            if (this.slot == 2) {
                ((GameScreen)this.host).handleMessage(new Command2(2, "cup", "sth".getBytes(), null));
            }
            else {
                ((GameScreen)this.host).handleMessage(new Command2(2, "cup", "slh".getBytes(), null));
            }
            Display.getDisplay(this.midlet).setCurrent((Displayable)this.host);
        }
    }

    public final void show() {
        Display.getDisplay(this.midlet).setCurrent((Displayable)this.form);
    }
}
