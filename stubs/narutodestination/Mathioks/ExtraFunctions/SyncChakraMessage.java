// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.SyncChakraMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.SyncValueMessage;

public class SyncChakraMessage extends SyncValueMessage {
    public SyncChakraMessage() { }
    public SyncChakraMessage(ExtendedPlayer e) { super("currentChakra", e); }
}
