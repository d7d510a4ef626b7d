// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderGokuFPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderGokuFPlayer extends RenderBijuuBase { }
