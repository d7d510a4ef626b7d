// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderIsobuFPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderIsobuFPlayer extends RenderBijuuBase { }
