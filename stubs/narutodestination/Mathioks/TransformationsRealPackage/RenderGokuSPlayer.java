// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderGokuSPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderGokuSPlayer extends RenderBijuuBase { }
